/*
 * Writes a 40x20 PNG, opens CropImageActivity on it through the cropper's builder with a crop
 * window and a 10x10 RESIZE_INSIDE limit, polls until the image has loaded, presses crop and
 * decodes the file named by the result intent. The crop click comes only after the polling, and
 * the checks read the activity's recorded result.
 */
package com.dorderio.app.fragments

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.utilities.CropImageActivity
import android.net.Uri
import com.dorderio.pdf.R
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The media pickers' other sources and the crop screen, opened as their callers open them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaPickerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun croppingCutsTheCropWindowOutAndKeepsItInsideTheRequestedSize() {
        // 40x20: red on the left half, blue on the right.
        val image = File(app.cacheDir, "two-halves.png")
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until 40) for (y in 0 until 20) setPixel(x, y, if (x < 20) Color.RED else Color.BLUE)
            image.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        // The window Rect(20, 0, 40, 20) is the whole 20x20 blue half; RESIZE_INSIDE to 10x10
        // scales it by half, giving exactly 10x10.
        val intent = CropImage.activity(Uri.fromFile(image))
            .setRequestedSize(10, 10, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
            .setInitialCropWindowRectangle(Rect(20, 0, 40, 20))
            .getIntent(app, CropImageActivity::class.java)
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, intent).setup().get()
        // Each of up to 100 passes idles the main looper and, while imageWidth is still 0, sleeps
        // 20 ms, so the wait lasts about two seconds at most.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (crop.imageWidth > 0) return@repeat
            Thread.sleep(20)
        }
        crop.findViewById<android.view.View>(R.id.bCrop).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val cropped = File(shadowOf(crop).resultIntent.data!!.path!!).inputStream().use(BitmapFactory::decodeStream)
        assertEquals(10 to 10, cropped.width to cropped.height)
        // The top-left pixel is blue only if the cut started at the window's x = 20; a crop of the
        // full image would start with red.
        assertEquals(Color.BLUE, cropped.getPixel(0, 0))
    }
}
