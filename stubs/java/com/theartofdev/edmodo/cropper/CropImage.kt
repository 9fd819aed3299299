// Stand-in for Android Image Cropper's entry point (com.theartofdev.edmodo.cropper, not served
// here): builds the crop screen's Intent with the source and the options. The crop screen itself
// is the app's CropImageActivity, which crops with the platform's Bitmap calls.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri

/**
 * Builds the crop screen's Intent from a source Uri and options set through chained
 * ActivityBuilder calls.
 */
object CropImage {
    const val CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE"
    const val CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS"

    @JvmStatic
    fun activity(uri: Uri?): ActivityBuilder = ActivityBuilder(uri)

    class ActivityBuilder internal constructor(private val source: Uri?) {
        @JvmField
        val options = CropImageOptions()

        fun setMinCropResultSize(minCropResultWidth: Int, minCropResultHeight: Int): ActivityBuilder = apply {
            options.minCropResultWidth = minCropResultWidth
            options.minCropResultHeight = minCropResultHeight
        }

        fun setMinCropWindowSize(minCropWindowWidth: Int, minCropWindowHeight: Int): ActivityBuilder = apply {
            options.minCropWindowWidth = minCropWindowWidth
            options.minCropWindowHeight = minCropWindowHeight
        }

        fun setRequestedSize(reqWidth: Int, reqHeight: Int): ActivityBuilder =
            setRequestedSize(reqWidth, reqHeight, CropImageView.RequestSizeOptions.RESIZE_INSIDE)

        fun setRequestedSize(reqWidth: Int, reqHeight: Int, options: CropImageView.RequestSizeOptions): ActivityBuilder = apply {
            this.options.outputRequestWidth = reqWidth
            this.options.outputRequestHeight = reqHeight
            this.options.outputRequestSizeOptions = options
        }

        fun setInitialCropWindowRectangle(initialCropWindowRectangle: Rect?): ActivityBuilder = apply {
            options.initialCropWindowRectangle = initialCropWindowRectangle
        }

        // Source and options go straight on the Intent, unchecked; the library's getIntent first
        // validates the options and nests both in one bundle extra.
        fun getIntent(context: Context, cls: Class<*>): Intent =
            Intent(context, cls)
                .putExtra(CROP_IMAGE_EXTRA_SOURCE, source)
                .putExtra(CROP_IMAGE_EXTRA_OPTIONS, options)
    }
}
