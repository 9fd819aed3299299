/*
 * Two tests of older screens, each built directly with Robolectric and no backend.
 * ViewPhotoActivity gets a project title and a local image URL that yields no image. So saving
 * shows the failure toast, and the close button finishes the activity. SwipeActivity's list is
 * measured and laid out by hand so its rows exist, and then a horizontal drag removes the first
 * row.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.pdf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.squareup.picasso.PicassoProvider

/** The older photo and swipe screens. */
@RunWith(RobolectricTestRunner::class)
class LegacyScreensTest {
    @Test
    fun viewPhotoSavesNothingUnloadedAndCloses() {
        // Creating PicassoProvider gives Picasso its context before the activity starts.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        val intent = Intent(RuntimeEnvironment.getApplication(), ViewPhotoActivity::class.java)
            .putExtra("argProject", """{"title":"Trip"}""")
            .putExtra("argViewPhotoUrl", "http://127.0.0.1:9/pages/344/1.png")
        val activity = Robolectric.buildActivity(ViewPhotoActivity::class.java, intent).setup().get()
        activity.findViewById<TextView>(R.id.tvSave).performClick()
        assertEquals(activity.getString(R.string.failed_to_save_image), ShadowToast.getTextOfLatestToast())
        activity.findViewById<android.view.View>(R.id.ivClose).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun swipeListsItsRowsAndDropsASwipedOne() {
        val activity = Robolectric.buildActivity(SwipeActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Without a measure and layout pass the RecyclerView attaches no child views, so
        // getChildAt(0) would return null.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(20, list.adapter!!.itemCount)
        assertEquals("Item 1", (list.getChildAt(0).findViewById<TextView>(android.R.id.text1)).text)
        // One down event, two moves and an up event drag from x 10 to x 400 at y 10, across the
        // first row. After the drag, "Item 2" heads the list.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f))
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))
        assertEquals("Item 2", SwipeActivity.getItems(activity)[0])
    }
}
