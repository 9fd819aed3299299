/*
 * Hands a PNG to ImageOverlayRedirectActivity as a VIEW intent and checks the outcome. Exactly one
 * VideoProject must exist, and its single part must be that image copied into the cache's
 * video_parts folder. The activity must also start one whose index extra selects
 * RedirectTarget.OPEN_VIDEO. Image and storage permissions are granted first so the activity can
 * read the file.
 */
package com.dorderio.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.base.cacheFolder
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An image another app opens with the image overlay (ImageOverlayRedirectActivity) becomes a video project. */
@RunWith(RobolectricTestRunner::class)
class RedirectActivitiesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun openedImageBecomesAVideoProjectAndOpensIt() {
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val image = File(context.getExternalFilesDir(null), "overlay.png")
        // A 40 by 30 PNG; only its copied path and its part type are checked.
        image.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(image), "image/png")
        val activity = Robolectric.buildActivity(ImageOverlayRedirectActivity::class.java, intent).setup().get()
        waitFor { activity.isFinishing }

        // single() fails unless exactly one project exists.
        val project = VideoProject.all().single()
        assertEquals(listOf(VideoPart.Type.IMAGE to File(cacheFolder, "video_parts/overlay.png").path), project.parts.map { it.type to it.path })
        val opened = shadowOf(activity).nextStartedActivity
        // -1 is only the fallback for a missing extra, so an absent index fails the check.
        assertEquals(RedirectTarget.OPEN_VIDEO.ordinal, opened.getIntExtra(RedirectTarget.EXTRA_INDEX, -1))
    }
}
