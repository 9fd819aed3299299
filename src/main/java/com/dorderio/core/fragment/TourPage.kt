/*
 * Tour screen base that builds a layout resource name from the page name and its 1-based number,
 * looks it up, and falls back to a shared layout when that name is missing. Once the view exists,
 * it installs a window-insets listener that moves the view clear of the system bars: by margins
 * when the layout params allow it, and by padding otherwise.
 */
package com.dorderio.core.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.dorderio.core.R
import com.dorderio.core.base.getResourceId
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.sanitizeName
import com.dorderio.core.util.setTopPadding

abstract class TourPage : ScreenFragment() {

    /**
     * Looks up the fallback-named layout, which reports nothing when missing; a 0 id selects the
     * shared fallback layout.
     */
    override val fallbackLayoutId: Int get() = let { tourPage -> tourPage.resolveLayoutId(true).takeIf { it != 0 } ?: R.layout.fragment_fallback }

    private fun resolveLayoutId(fallback: Boolean) = getLayoutName(fallback).let { layoutName ->
        getResourceId(layoutName, "layout").also {
            // Only a failed lookup of the regular name is reported; a 0 id counts as no such
            // layout.
            if (!fallback && it == 0)
                ErrorReporter.report(Exception("Invalid tour page layout: $layoutName"))
        }
    }

    override val layoutId get() = resolveLayoutId(alwaysUseFallbackLayout)

    protected open val alwaysUseFallbackLayout: Boolean
        get() = false

    /**
     * E.g. a sanitized name "my tour" on page 1 gives fragment_tour_my_tour_1, or
     * fragment_tour_fallback_my_tour_1.
     */
    protected fun getLayoutName(fallback: Boolean) = buildString {
        append(if (fallback) "fragment_tour_fallback_" else "fragment_tour_")
        append(sanitizeName(name).replace(' ', '_'))
        append("_$pageId")
    }

    /**
     * Position 0 gives page id "1".
     */
    protected open val pageId: String
        get() = "${position + 1}"

    abstract override val name: String

    protected open val viewSubjectToPadding: View
        get() = requireView()

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Original padding is captured once so each insets pass adds to it instead of stacking on
        // earlier insets.
        val initialPaddingTop = viewSubjectToPadding.paddingTop
        val initialPaddingBottom = viewSubjectToPadding.paddingBottom
        val initialPaddingLeft = viewSubjectToPadding.paddingLeft
        val initialPaddingRight = viewSubjectToPadding.paddingRight

        viewSubjectToPadding.setOnApplyWindowInsets { insets ->
            if (addStatusBarPadding) {
                val lp = layoutParams as? ViewGroup.MarginLayoutParams

                if (lp != null)
                    lp.topMargin = insets.systemWindowInsetTop
                else
                    viewSubjectToPadding.setTopPadding(initialPaddingTop + insets.systemWindowInsetTop)
            }

            // Margins are used when allowed and possible, padding otherwise
            val lp = if (addNavigationBarMargin) layoutParams as? ViewGroup.MarginLayoutParams else null

            // Margins are replaced rather than added to, and requestLayout applies them; the
            // padding path keeps the current top padding, so status-bar padding set above
            // survives.
            if (lp != null) {
                if (addNavigationBarHeight)
                    lp.bottomMargin = insets.systemWindowInsetBottom

                lp.leftMargin = insets.systemWindowInsetLeft
                lp.rightMargin = insets.systemWindowInsetRight
                requestLayout()
            } else
                setPadding(
                        initialPaddingLeft + insets.systemWindowInsetLeft,
                        paddingTop,
                        initialPaddingRight + insets.systemWindowInsetRight,
                        initialPaddingBottom + if (addNavigationBarHeight) insets.systemWindowInsetBottom else 0
                )
        }
    }

    protected open val addStatusBarPadding: Boolean
        get() = false

    protected open val addNavigationBarMargin: Boolean
        get() = true

    protected open val addNavigationBarHeight: Boolean
        get() = true
}
