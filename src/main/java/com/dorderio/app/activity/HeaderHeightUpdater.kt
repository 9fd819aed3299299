/*
 * Stores the header image's bottom edge in the shared headerHeight ref. When no active plan is
 * subscribed, it pads the scroll view down to that edge.
 */
package com.dorderio.app.activity

import android.widget.ImageView
import com.dorderio.core.util.setTopPadding
import kotlin.jvm.internal.Ref

class HeaderHeightUpdater(
    private val headerHeight: Ref.IntRef,
    private val activity: UpgradeActivity,
    private val getReservedSpace: () -> Int
) : (ImageView) -> Unit {
    override fun invoke(imageView: ImageView) {
        headerHeight.element = imageView.run { top + height }

        if (!activity.isSubscribedToActivePlan()) {
            activity.sv?.let {
                it.setTopPadding(headerHeight.element)
                // The overview fills the rest of the scroll view, e.g. 1000 - 300 header - 200
                // reserved = 500.
                activity.llOverview.minimumHeight = it.height - headerHeight.element - getReservedSpace()
            }
        }
    }
}
