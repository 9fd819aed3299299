/*
 * Writes a 40×20 red PNG to the cache, points a MediaItem at its file URI, and opens the image
 * viewer dialog for it in an AudioPickerActivity host. Native graphics mode makes the bitmap
 * really encode and decode. The test waits until the image has a drawable and the action view is
 * enabled. It then checks that the progress bar is hidden and that the size repository has sizes.
 * The image loader's provider and the test backend start before each test.
 */
package com.dorderio.app.fragments.create

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.AudioPickerActivity
import com.dorderio.app.awaitUi
import com.dorderio.app.model.MediaItem
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.stopBackendStandIn
import com.dorderio.core.base.gson
import com.dorderio.core.util.withArgs
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The image viewer fetches the standard sizes, then shows the item's image fitted to the screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageViewerTest {
    @Before
    fun setUp() {
        // The image loader's provider must exist before the viewer loads the image.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendStandIn()
    }

    @After
    fun tearDown() = stopBackendStandIn()

    @Test
    fun showsTheItemsImageOnceLoaded() {
        val image = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "viewer.png")
        // A solid-colour bitmap saved as PNG at quality 100.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.RED)
            image.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // A file URI, so the image is read from disk.
        val item = MediaItem().apply { url = image.toURI().toString() }
        val host = Robolectric.buildActivity(AudioPickerActivity::class.java).setup().get()
        // The item reaches the viewer as Gson JSON under "item".
        val viewer = DialogScreen.IMAGE_VIEWER.create().withArgs("item" to gson.toJson(item)) as ImageViewer
        host.showDialog(viewer)

        // Waits for both the image and the enabled action, since either may be ready first.
        awaitUi { viewer.imi?.drawable != null && viewer.actionView?.isEnabled == true }
        assertEquals(View.GONE, viewer.view!!.findViewById<View>(com.dorderio.pdf.R.id.progressBar).visibility)
        assertEquals(true, viewer.imi?.drawable != null)
        // The sizes fetched before the image must be in the repository.
        assertEquals(true, viewer.sizeRepository.hasSizes())
    }
}
