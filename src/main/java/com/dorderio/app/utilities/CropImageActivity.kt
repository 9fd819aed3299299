/*
 * Turns a source image into a cropped PNG for whoever started this screen. onCreate reads the
 * options, wires the two buttons and decodes the source on the IO dispatcher, turning it by the
 * options' rotation before it is kept. crop works only on the kept bitmap field, which showBitmap
 * sets on the main thread; until a bitmap is kept, Crop shows a toast and stays open. cropWindow
 * picks the region and resized scales it before the file is written and the result set.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.pdf.R
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageOptions
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The crop screen that CropImage's intent opens: shows the source image (CROP_IMAGE_EXTRA_SOURCE) and,
 * on "Crop", cuts the options' crop window out of it (the whole image without one), turned by the
 * options' rotation, no smaller than their minimum result size and sized to their requested size.
 * The result is a PNG in the cache, handed back as the result intent's data.
 */
class CropImageActivity : AppCompatActivity() {
    /**
     * The shown bitmap's size as showBitmap last set it; 0 while no bitmap is shown.
     */
    var imageWidth = 0
    var imageHeight = 0

    private lateinit var options: CropImageOptions
    /**
     * Bound on first use, so it must not be touched before setContentView has run.
     */
    private val imageView by lazy { CropImageActivityBindImage(this, R.id.ivCropImage).invoke() as ImageView }
    private var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop_image)

        @Suppress("DEPRECATION")
        options = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS) ?: CropImageOptions()
        if (options.activityTitle.isNotEmpty()) title = options.activityTitle

        CropImageActivityBindCancel(this, R.id.bCropCancel).invoke().setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        CropImageActivityBindCrop(this, R.id.bCrop).invoke().setOnClickListener { crop() }

        @Suppress("DEPRECATION")
        val source = intent.getParcelableExtra<Uri>(CropImage.CROP_IMAGE_EXTRA_SOURCE)
        lifecycleScope.launch {
            val loaded = withContext(Dispatchers.IO) {
                // A missing source, a stream that can't be opened or an undecodable image all give
                // null rather than throwing.
                source?.let { runCatching { contentResolver.openInputStream(it)?.use(BitmapFactory::decodeStream) }.getOrNull() }
            }
            if (loaded != null) setLoadedBitmap(rotated(loaded)) else clearLoadedBitmapAlt()
        }
    }

    /** Shows [bitmap], or nothing, and keeps its size. */
    suspend fun showBitmap(bitmap: Bitmap?) = withContext(Dispatchers.Main) {
        this@CropImageActivity.bitmap = bitmap
        imageWidth = bitmap?.width ?: 0
        imageHeight = bitmap?.height ?: 0
        imageView.setImageBitmap(bitmap)
    }

    /**
     * A rotation of zero, below zero or a multiple of 360 keeps the source as it is; 90 turns a
     * 400x300 image into 300x400.
     */
    private fun rotated(source: Bitmap): Bitmap =
        if (options.initialRotation <= 0 || options.initialRotation % 360 == 0) source
        else Bitmap.createBitmap(source, 0, 0, source.width, source.height, Matrix().apply { postRotate(options.initialRotation.toFloat()) }, true)

    private fun crop() {
        val source = bitmap ?: return Toast.makeText(this, R.string.crop_failed, Toast.LENGTH_SHORT).show()
        val window = cropWindow(source.width, source.height)
        // cropWindow keeps the window inside the image, so these bounds always fit the source.
        var result = Bitmap.createBitmap(source, window.left, window.top, window.width(), window.height())
        result = resized(result)

        // The timestamp gives each crop a new file, so an earlier result is not overwritten.
        val out = File(cacheDir, "cropped_${System.currentTimeMillis()}.png")
        out.outputStream().use { result.compress(Bitmap.CompressFormat.PNG, 100, it) }
        setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(out)))
        finish()
    }

    /** The options' crop window within the image, grown to the minimum result size. */
    private fun cropWindow(width: Int, height: Int): Rect {
        // A copy, so the options' own rectangle is never changed below.
        val window = Rect(options.initialCropWindowRectangle ?: Rect(0, 0, width, height))
        // Clips the window to the image: (-50,0,200,100) on a 100x80 image becomes (0,0,100,80);
        // with no overlap, the whole image is used.
        if (!window.intersect(0, 0, width, height)) window.set(0, 0, width, height)

        val minWidth = options.minCropResultWidth.coerceAtMost(width)
        val minHeight = options.minCropResultHeight.coerceAtMost(height)
        // Grows to the minimum and shifts back from the edge: width 100, window 90..95, minimum 20
        // gives right 100 and left 80. The minimum is capped at the image size, so left stays at
        // or above 0.
        if (window.width() < minWidth) window.right = (window.left + minWidth).coerceAtMost(width).also { window.left = it - minWidth }
        if (window.height() < minHeight) window.bottom = (window.top + minHeight).coerceAtMost(height).also { window.top = it - minHeight }
        return window
    }

    /** [bitmap] sized as the options request: kept inside, fitted to or set to the requested size. */
    private fun resized(bitmap: Bitmap): Bitmap {
        val reqWidth = options.outputRequestWidth
        val reqHeight = options.outputRequestHeight
        if (reqWidth <= 0 || reqHeight <= 0) return bitmap

        // The scale that fits inside the requested box: 400x200 into 100x100 gives min(0.25, 0.5)
        // = 0.25, so 100x50.
        val fit = minOf(reqWidth.toFloat() / bitmap.width, reqHeight.toFloat() / bitmap.height)
        val (width, height) = when (options.outputRequestSizeOptions) {
            CropImageView.RequestSizeOptions.RESIZE_EXACT -> reqWidth to reqHeight
            CropImageView.RequestSizeOptions.RESIZE_FIT -> (bitmap.width * fit).toInt() to (bitmap.height * fit).toInt()
            CropImageView.RequestSizeOptions.RESIZE_INSIDE, CropImageView.RequestSizeOptions.SAMPLING ->
                if (fit < 1f) (bitmap.width * fit).toInt() to (bitmap.height * fit).toInt() else return bitmap
            CropImageView.RequestSizeOptions.NONE -> return bitmap
        }
        // Rounding can reach 0 (1000x1 at 0.25 gives 250x0), and createScaledBitmap needs sizes of
        // at least 1.
        return Bitmap.createScaledBitmap(bitmap, width.coerceAtLeast(1), height.coerceAtLeast(1), true)
    }
}
