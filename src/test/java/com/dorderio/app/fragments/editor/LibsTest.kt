/*
 * Checks that the shape picker's first thumbnail is an SVG drawn through the Sharp library. setUp
 * creates the image provider and starts a signed-in backend. The test then shows the picker, lays
 * out its list, and waits until the first row's image holds a SharpDrawable with a positive
 * intrinsic width.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ContainerActivity
import com.pixplicity.sharp.SharpDrawable
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The jobs that draw through the stand-in libraries (Sharp over AndroidSVG). */
@RunWith(RobolectricTestRunner::class)
class LibsTest {
    @Before
    fun setUp() {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        runBlocking { startBackendSignedIn("libs") }
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun theShapePickersThumbnailsAreTheShapesSvgsDrawnThroughSharp() {
        val picker = Screen.SHAPE_PICKER.create() as ShapePicker
        Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(picker)
        // At least four shapes are awaited before layout, so a first row exists to be bound.
        awaitUi { picker.items.size >= 4 }
        // Exact 1080 by 1920 specs give the recycler a real size, so it binds rows and position 0
        // has a view holder.
        val list = picker.recyclerView.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        val holder = list.findViewHolderForAdapterPosition(0) as ElementPicker.ElementViewHolder
        // Thumbnails load asynchronously; the drawable's type shows the SVG went through Sharp.
        awaitUi { holder.imageView.drawable is SharpDrawable }
        // A positive intrinsic width shows the SVG was given a size to draw at.
        assertTrue(holder.imageView.drawable.intrinsicWidth > 0)
    }
}
