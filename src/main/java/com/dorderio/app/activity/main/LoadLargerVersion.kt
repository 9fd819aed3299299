/*
 * Loads the largest available version of a media item into the host's image view, sized to fit the
 * coordinator width by three quarters of the total height. It first refreshes content height with
 * the success flag it was given. It then resizes directly when a frame size is known, or fetches
 * the bitmap and lets LoadLargerVersionOnFetched size it.
 */
package com.dorderio.app.activity.main

import android.view.Gravity
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.app.utilities.withSizeFolder
import com.dorderio.core.util.fetch
import com.dorderio.core.util.into
import com.dorderio.core.util.load
import com.dorderio.core.util.placeholder
import com.dorderio.core.util.resize
import kotlin.jvm.internal.Ref

internal class LoadLargerVersion(
    private val item: MediaItem,
    private val updateContentHeight: MediaLicensePaymentActivity.(success: Boolean) -> Unit,
    private val activity: MediaLicensePaymentActivity,
    private val coordinatorWidth: Ref.IntRef
) {
    fun loadLargerVersion(host: MediaLicensePaymentActivity, success: Boolean) {
        // Skips all work unless the host still shows this item, so a late callback for another
        // item does nothing.
        if (host.currentItem == item) {
            updateContentHeight.invoke(host, success)

            val innerMediaVersion = item.getBestLargeVersion()
            // Example: width 1080 and totalHeight 2001 bound the frame at 1080 by 1500, since
            // integer division truncates.
            val thumbFrameSize = (innerMediaVersion?.size ?: item.thumbSize)?.fitIn(Size(coordinatorWidth.element, host.totalHeight * 3 / 4))
            val url = innerMediaVersion?.url
                ?: item.url?.withSizeFolder(if (host.isWeb) "/web/" else "/tab/")

            when {
                thumbFrameSize != null && thumbFrameSize.width > 0f && thumbFrameSize.height > 0f ->
                    url
                        .load()
                        .placeholder(if (success) host.imageView.drawable else activity.placeholderDrawable(thumbFrameSize))
                        .resize(thumbFrameSize.width, thumbFrameSize.height)
                        .centerCrop(Gravity.TOP or Gravity.START)
                        .into(host.imageView, host, updateContentHeight)
                else -> {
                    url.load().fetch(activity, LoadLargerVersionOnFetched(coordinatorWidth, item, url, success, updateContentHeight)::onLargerVersionFetched)
                }
            }
        }
    }
}
