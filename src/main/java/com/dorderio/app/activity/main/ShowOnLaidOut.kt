/*
 * Runs once the coordinator layout has its size. It stores the width in the shared IntRef and the
 * height on the activity, sizes the spacer, refreshes content height, then shows the item's
 * thumbnail. With a usable thumbnail size the image loads from cache only; otherwise the bitmap is
 * fetched and ShowOnBitmapFetched sizes it. Both paths hand loadLargerVersion on as the follow-up
 * callback.
 */
package com.dorderio.app.activity.main

import android.view.Gravity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.core.util.fetch
import com.dorderio.core.util.into
import com.dorderio.core.util.load
import com.dorderio.core.util.placeholder
import com.dorderio.core.util.resize
import com.squareup.picasso.NetworkPolicy
import kotlin.jvm.internal.Ref

internal class ShowOnLaidOut(
    private val coordinatorWidth: Ref.IntRef,
    private val activity: MediaLicensePaymentActivity,
    private val updateContentHeight: MediaLicensePaymentActivity.(success: Boolean) -> Unit,
    private val item: MediaItem,
    private val loadLargerVersion: MediaLicensePaymentActivity.(success: Boolean) -> Unit,
) {
    fun onLaidOut(v: CoordinatorLayout) {
        // The other classes read this shared width, so it is written before any load here starts.
        coordinatorWidth.element = v.width
        activity.coordinatorHeight = v.height
        // The spacer takes what header and footer leave, e.g. 2000 − 400 − 150 = 1450.
        activity.spacer.minimumHeight = activity.totalHeight - activity.headerHeight - activity.footerHeight

        updateContentHeight.invoke(activity, true)

        val thumbSize = item.thumbSize
        val s = if (thumbSize != null)
            thumbSize.fitIn(Size(coordinatorWidth.element, activity.totalHeight * 3 / 4))
        else
            null

        // An explicit thumbnail URL wins; otherwise the best thumbnail version chosen by isWeb is
        // used.
        val url = item.thumbUrl ?: item.getBestThumbVersion(activity.isWeb)?.url

        when {
            // A null, zero-width or zero-height size skips the direct load, because there is no
            // valid resize target.
            s != null && s.width > 0f && s.height > 0f ->
                url
                    .load()
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(activity.placeholderDrawable(s))
                    .resize(s.width, s.height)
                    .centerCrop(Gravity.TOP or Gravity.START)
                    .into(activity.imageView, activity, loadLargerVersion)
            else -> {
                url.load().fetch(activity, ShowOnBitmapFetched(coordinatorWidth, item, url, activity, loadLargerVersion)::onBitmapFetched)
            }
        }
    }
}
