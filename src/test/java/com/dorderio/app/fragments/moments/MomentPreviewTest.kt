/*
 * Exercises three moment screens: the preview built from one online photo, the camera screen with
 * its gallery button, and the photo picker listing a brand kit image posted through the
 * repository. The two tests that talk to the backend sign in with a user name built from the
 * current nanosecond time, so repeated runs do not share a user. Teardown signs out and stops the
 * backend after each test.
 */
package com.dorderio.app.fragments.moments

import android.content.Intent
import android.widget.Button
import com.dorderio.app.Dorderio
import com.dorderio.app.awaitUi
import com.dorderio.app.fragments.create.PlatformPhotoPicker
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MomentPreviewTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun layoutsLoadPhotosUploadAndNextMakesTheMoment() {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        // The nanoTime suffix gives each run a different user name.
        runBlocking { startBackendSignedIn("mo${System.nanoTime()}") }
        val photo = Media(Media.typeOnlineUrl).apply { url = "http://127.0.0.1:9/p.jpg"; size = Size(800f, 600f) }
        val intent = Intent(RuntimeEnvironment.getApplication(), MomentPreviewActivity::class.java).putExtra("argPhotosArray", arrayListOf(photo))
        val preview = Robolectric.buildActivity(MomentPreviewActivity::class.java, intent).setup().get()
        awaitUi { preview.adapter != null && preview.pageData != null }
        // One photo is expected to yield three adapter items once page data has arrived.
        assertEquals(3, preview.adapter.itemCount)
        preview.findViewById<Button>(R.id.btnNext).performClick()
        // The first photo's layout size is checked right after the click with no wait, while
        // finishing the activity is awaited separately below.
        assertEquals("1080x1080", preview.photos[0].layoutSize)
        awaitUi { preview.isFinishing }
    }

    @Test
    fun theCameraStartsAndItsGalleryButtonOpensThePicker() {
        val camera = Robolectric.buildActivity(MomentActivity::class.java).setup().get()
        // Advances the main looper by 300 ms so the camera screen can attach its preview before
        // the parent check.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        assertEquals(camera.parentView, camera.cameraPreview.parent)
        camera.galleryButton.performClick()
        assertEquals(MomentPhotoPickerActivity::class.java.name, org.robolectric.Shadows.shadowOf(camera).nextStartedActivity.component!!.className)
    }

    @Test
    fun pickerOpensAndTheAppTabListsTheKitImages() {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        runBlocking {
            startBackendSignedIn("mp${System.nanoTime()}")
            val image = BrandKitImage().apply { url = "http://127.0.0.1:9/k.png" }
            // Posts the kit image before the picker is built, so the picker's app tab can list it.
            Dorderio.repository.execute<JSONObject>(BrandKitAssetType.IMAGE.apiPath(false), image.toJson().toRequestBody())
        }
        val picker = Robolectric.buildActivity(MomentPhotoPickerActivity::class.java).setup().get()
        // Passes only when a platform photo picker fragment on the expected screen holds exactly
        // the one posted image.
        awaitUi { picker.supportFragmentManager.fragments.any { it is PlatformPhotoPicker && it.screen == com.dorderio.app.Screen.PLATFORM_PHOTO_PICKER && it.items.size == 1 } }
    }
}
