/*
 * Applies incoming system window insets to the upgrade screen. It first stores the bottom inset in
 * the shared navigationBarHeight ref, so getReservedSpace, which reads it, is current. It then
 * pads the bottom bar, tagged views, and the pricing and options containers by the side and bottom
 * insets. Originals passed in, or cached per view in originalPaddingOrMargin, keep repeated calls
 * from stacking insets.
 */
package com.dorderio.app.activity

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.allViews
import com.dorderio.app.utilities.isPdfEditor
import com.dorderio.core.base.attrColor
import com.dorderio.core.base.colorFromResource
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.applyBackgroundColor
import com.dorderio.core.util.setBottomPadding
import com.dorderio.core.util.withAlpha
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

class WindowInsetsApplier(
    private val navigationBarHeight: Ref.IntRef,
    private val getReservedSpace: () -> Int,
    private val activity: UpgradeActivity,
    private val originalUpgradePaddingBottom: Int,
    private val headerHeight: Ref.IntRef,
    private val ivHeader: ImageView?,
    private val originalPaddingLeft: Int,
    private val originalPaddingTop: Int,
    private val originalPaddingRight: Int,
    private val originalPaddingBottom: Int
) : (View, WindowInsetsCompat) -> Unit {
    override fun invoke(v: View, insets: WindowInsetsCompat) {
        val systemWindowInsetTop = insets.systemWindowInsetTop
        val systemWindowInsetLeft = insets.systemWindowInsetLeft
        val systemWindowInsetRight = insets.systemWindowInsetRight
        // This must be set before getReservedSpace runs on the next line.
        navigationBarHeight.element = insets.systemWindowInsetBottom
        val reservedSpace = getReservedSpace()

        if (UpgradeActivity.isPaddingEnabled(activity)) {
            val llUpgrade = activity.findViewById<View?>(R.id.llUpgrade)
            llUpgrade?.let {
                // The top padding is kept, and the bottom becomes the navigation bar plus the
                // initial padding, e.g. 48 + 16 = 64.
                it.setPadding(
                    systemWindowInsetLeft,
                    it.paddingTop,
                    systemWindowInsetRight,
                    navigationBarHeight.element + originalUpgradePaddingBottom
                )
            }
            if (!isPdfEditor) {
                // The background is the theme's colorBackground, with backgroundLight as the
                // fallback.
                llUpgrade?.applyBackgroundColor(
                    attrColor(activity, android.R.attr.colorBackground, v.colorFromResource(R.color.backgroundLight)).withAlpha(230)
                )
                // The root layout's bottom padding equals the reserved space, which already
                // includes the navigation bar.
                UpgradeActivity.rootLayout(activity).setBottomPadding(reservedSpace)
            }
        }

        // Tagged views keep their original padding or margin and get the side insets added to it
        for (child in UpgradeActivity.rootLayout(activity).allViews) {
            when (child.tag) {
                resourceString(R.string.add_navigation_bar_padding) -> {
                    // The first call caches the padding, keyed by hashCode, and later calls reuse
                    // it. For example, a left padding of 16 with an inset of 24 stays 40 on every
                    // call.
                    val initialHeight = activity.originalPaddingOrMargin.getOrPut(child.hashCode()) {
                        child.run { Rect(paddingLeft, paddingTop, paddingRight, paddingBottom) }
                    }
                    child.setPadding(
                        initialHeight.left + systemWindowInsetLeft,
                        initialHeight.top,
                        initialHeight.right + systemWindowInsetRight,
                        initialHeight.bottom
                    )
                }
                // Margins are cached the same way, and views without MarginLayoutParams are
                // skipped.
                resourceString(R.string.add_navigation_bar_margin) -> {
                    (child.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                        val initialHeight =
                            activity.originalPaddingOrMargin.getOrPut(child.hashCode()) {
                                Rect(leftMargin, topMargin, rightMargin, bottomMargin)
                            }
                        setMargins(
                            initialHeight.left + systemWindowInsetLeft,
                            initialHeight.top,
                            initialHeight.right + systemWindowInsetRight,
                            initialHeight.bottom
                        )
                    }
                }
            }
        }

        // The top padding is zeroed, and the bottom padding is the navigation bar height.
        activity.rlSeePricing?.setPadding(
            systemWindowInsetLeft,
            0,
            systemWindowInsetRight,
            navigationBarHeight.element
        )

        if (!isPdfEditor) {
            activity.clUpgradeOptions?.setPadding(
                systemWindowInsetLeft,
                0,
                systemWindowInsetRight,
                navigationBarHeight.element
            )

            // If no header height has been recorded yet, it is measured from ivHeader's top plus
            // height.
            if (headerHeight.element == 0)
                ivHeader?.let { headerHeight.element = it.run { top + height } }

            (activity.sv ?: activity.placeholderView()).run {
                // The minimum height fills the scroll view, or the placeholder, below the header
                // and above the reserved space.
                v.minimumHeight = height - headerHeight.element - reservedSpace
            }
        } else if (!activity.isPromptOrRetentionOrOfferFlow() && (activity.clUpgradeOptions?.parent
                ?: null) != v
        ) {
            // PDF editor only: outside the prompt, retention and offer flows, and when the options
            // container is not directly inside v, its bottom padding becomes 8dp plus the
            // navigation bar.
            activity.clUpgradeOptions?.setBottomPadding(dpToPx(8).plus(navigationBarHeight.element))
        }

        // The top inset is added only in the PDF editor. The bottom becomes at least reservedSpace
        // only in the PDF editor, and only in those flows or when the options container sits
        // directly in v.
        v.setPadding(
            originalPaddingLeft + systemWindowInsetLeft,
            originalPaddingTop + if (isPdfEditor) systemWindowInsetTop else 0,
            originalPaddingRight + systemWindowInsetRight,
            maxOf(originalPaddingBottom, if (isPdfEditor && (activity.isPromptOrRetentionOrOfferFlow() || (activity.clUpgradeOptions?.parent ?: null) == v)) reservedSpace else 0)
        )
    }
}
