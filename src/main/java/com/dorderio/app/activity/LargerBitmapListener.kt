/*
 * Loads a higher-resolution image into the activity's preview once a bitmap is available, sizing
 * the request from that bitmap; a null bitmap does nothing.
 */
package com.dorderio.app.activity

import android.graphics.Bitmap
import android.view.Gravity
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.core.util.loadWithPicasso
import com.dorderio.core.util.resizeTo
import com.dorderio.core.util.withPlaceholder

class LargerBitmapListener(
    private val largerUrl: String,
    private val success: Boolean
    ) {
    fun applyLargerBitmap(activity: AvailableCreditActivity, bitmap: Bitmap?) {
        if (bitmap != null) {
            // MediaVersion.fitSize computes the target from the bitmap, the preview view's current
            // width and height, and the activity's scale mode.
            val fitSize = MediaItem.MediaVersion.fitSize(bitmap, Size(activity.previewImage.width, activity.previewImage.height), activity.scaleMode)

            largerUrl.
            loadWithPicasso()
            .withPlaceholder(if (success) activity.previewImage.drawable else activity.placeholderDrawable(fitSize))
            .resizeTo(fitSize.width, fitSize.height)
                    .centerCrop(Gravity.TOP or Gravity.START)
                    .into(activity.previewImage)
        }
    }
}
