/*
 * Finishes the larger-version load when no frame size was known beforehand. The fetched bitmap's
 * dimensions, fitted to the coordinator width and three quarters of the total height, set the
 * resize target. The same URL is then loaded into the image view at that size.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import android.view.Gravity
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.core.util.into
import com.dorderio.core.util.load
import com.dorderio.core.util.placeholder
import com.dorderio.core.util.resize
import kotlin.jvm.internal.Ref

internal class LoadLargerVersionOnFetched(
    private val coordinatorWidth: Ref.IntRef,
    private val item: MediaItem,
    private val url: String?,

    private val success: Boolean,
    private val updateContentHeight: MediaLicensePaymentActivity.(success: Boolean) -> Unit
) {
    fun onLargerVersionFetched(host: MediaLicensePaymentActivity, bitmap: Bitmap?) {
        // A null bitmap ends the chain here; unlike the thumbnail path, nothing is called as a
        // fallback.
        if (bitmap != null) {
            val s = MediaItem.MediaVersion.fittedSize(bitmap, Size(coordinatorWidth.element, host.totalHeight * 3 / 4), item)
            url
                .load()
                .placeholder(if (success) host.imageView.drawable else host.placeholderDrawable(s))
                .resize(s.width, s.height)
                .centerCrop(Gravity.TOP or Gravity.START)
                .into(host.imageView, host, updateContentHeight)
        }
    }
}
