/*
 * Handles the result of fetching a thumbnail whose size was unknown. It measures the bitmap with
 * fittedSize against the coordinator width and three quarters of the total height, then shows it
 * from cache only at that size. loadLargerVersion is passed on as the callback, or invoked
 * directly with false when no bitmap arrived.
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
import com.squareup.picasso.NetworkPolicy
import kotlin.jvm.internal.Ref

internal class ShowOnBitmapFetched(
    private val coordinatorWidth: Ref.IntRef,
    private val item: MediaItem,
    private val url: String?,
    private val activity: MediaLicensePaymentActivity,
    private val loadLargerVersion: MediaLicensePaymentActivity.(success: Boolean) -> Unit,
) {
    fun onBitmapFetched(host: MediaLicensePaymentActivity, bitmap: Bitmap?) {
        if (bitmap != null) {
            val s = MediaItem.MediaVersion.fittedSize(bitmap, Size(coordinatorWidth.element, host.totalHeight * 3 / 4), item)
            url
                .load()
                .networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(host.placeholderDrawable(s))
                .resize(s.width, s.height)
                .centerCrop(Gravity.TOP or Gravity.START)
                .into(host.imageView, activity, loadLargerVersion)
        } else {
            // Failure is reported rather than dropped, so the next stage still runs.
            loadLargerVersion.invoke(host, false)
        }
    }
}
