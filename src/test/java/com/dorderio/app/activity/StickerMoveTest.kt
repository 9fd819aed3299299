/*
 * Tests moving stickers by touch. The first test creates a design whose page 802 holds one 100x100
 * SVG element and opens the editor on it. It drags the sticker, undoes, drags again and closes the
 * editor, then opens it again to read the saved position. The second drives a bare StickerView
 * holding a text sticker, with no design or editor behind it. tearDown signs out and stops the
 * backend after each test.
 */
package com.dorderio.app.activity

import android.graphics.PointF
import android.view.MotionEvent
import com.dorderio.app.activity.main.StickerViewEditorActivity
import com.dorderio.app.model.FontFamily
import com.dorderio.app.model.FontSpec
import com.dorderio.app.model.TextSettings
import com.dorderio.app.widget.stickerView.StickerView
import com.dorderio.app.widget.stickerView.TextSticker
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.createDesign
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.util.newIntentForClass
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The sticker editor: a sticker moved is saved to the page and comes back there; undo moves it back. */
@RunWith(RobolectricTestRunner::class)
class StickerMoveTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    private fun open(designId: Long): StickerViewEditorActivity {
        // The design id is passed as a string. awaitUi waits until the page's single element has
        // become a sticker.
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(StickerViewEditorActivity::class.java, "argProjectId" to designId.toString())
        return Robolectric.buildActivity(StickerViewEditorActivity::class.java, intent).setup().get()
            .also { editor -> awaitUi { editor.stickerView.stickers.size == 1 } }
    }

    @Test
    fun aMovedStickerIsSavedAndComesBackMoved() {
        val designId = runBlocking {
            startBackendSignedIn("stickermove")
            createActiveCompany()
            val element = JSONObject().put("id", "e1").put("size", JSONObject().put("width", 100).put("height", 100))
                .put("svg", "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 10 10'><path d='M0 0h10v10H0z' fill='#FF0000'/></svg>")
            createDesign("Moved", JSONArray().put(JSONObject().put("id", 802).put("width", 1080).put("height", 1080)
                .put("elements", JSONArray().put(element)))).getLong("id")
        }
        val editor = open(designId)
        val sticker = editor.stickerView.stickers[0]
        // A finger drags the sticker by (200, 300).
        fun drag() = listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f).forEach { (action, t) ->
            editor.stickerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50 + 200 * t, 50 + 300 * t, 0))
        }
        // DOWN lands at (50, 50), inside the 100x100 sticker at the origin, and MOVE and UP at
        // (250, 350), so t scales the offset to (200, 300).
        drag()
        // The sticker starts at (0, 0), so its position equals the drag offset.
        assertEquals(PointF(200f, 300f), sticker.position())
        // The whole drag is one undo step, so one undo brings the sticker back to (0, 0).
        editor.undo()
        assertEquals(PointF(0f, 0f), sticker.position())

        drag()
        // Closing is what saves the page. The wait until the editor finishes comes before the
        // design is opened again.
        editor.closeEditor()
        awaitUi { editor.isFinishing }

        // A freshly opened editor loads the page from the backend, so it shows the position that
        // was saved.
        assertEquals(PointF(200f, 300f), open(designId).stickerView.stickers[0].position())
    }

    @Test
    fun aTextStickerIsDraggedAndSelectedByTouch() {
        val view = StickerView(RuntimeEnvironment.getApplication())
        val sticker = TextSticker(TextSettings(FontSpec(FontFamily("Roboto"), "regular", track = false), 24f), "Hello", "#000000", 100, 100)
        view.addSticker(0, sticker, false, true)
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f).forEach { (action, t) ->
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50 + 200 * t, 50 + 300 * t, 0))
        }
        // The same drag from (50, 50) to (250, 350) moves the text sticker by (200, 300).
        assertEquals(PointF(200f, 300f), sticker.position())
        // The touch that moved the sticker also made it the view's selected sticker.
        assertEquals(sticker, view.selected)
    }
}
