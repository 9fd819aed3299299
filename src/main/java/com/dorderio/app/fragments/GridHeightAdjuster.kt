/*
 * Sizes a view to whole rows of templates: the item height plus the view's vertical margins, times
 * a row count chosen by layout size, tablet and orientation, but only one row from THINNER's level
 * up.
 */
package com.dorderio.app.fragments

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.dorderio.app.utilities.itemSize
import com.dorderio.core.base.dpAsPx

class GridHeightAdjuster(private val v: View, private val recycler: Templates) {
    fun adjustHeight(view: RecyclerView) {
        val params = v.layoutParams as ViewGroup.MarginLayoutParams

        val size = recycler.layoutSize
        val multiplier = when {
            size.level >= Templates.LayoutSize.THINNER.level -> 1
            !recycler.isTablet() -> size.phoneRows
            !recycler.isLandscape() -> size.tabletPortraitRows
            else -> size.tabletLandscapeRows
        }

        params.height = recycler.itemSize(recycler.format(), view, spacing = 10.dpAsPx, offset = view.paddingTop - view.height).height.toInt()
        params.height += params.topMargin + params.bottomMargin
        // For example, a 200px item with 8px margins and 2 phone rows gives (200 + 16) * 2 = 432.
        params.height *= multiplier
        v.requestLayout()
    }
}
