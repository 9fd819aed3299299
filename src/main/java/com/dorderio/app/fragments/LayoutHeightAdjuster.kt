/*
 * Sizes a view to whole rows of templates: the item height from itemSize, taken without the list
 * view, plus vertical margins, times the layout size's row count for phone, tablet portrait or
 * tablet landscape.
 */
package com.dorderio.app.fragments

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.dorderio.app.utilities.itemSize
import com.dorderio.core.base.dpAsPx

class LayoutHeightAdjuster(private val v: View, private val recycler: Templates) {
    fun adjustHeight(view: RecyclerView) {
        val params = v.layoutParams as ViewGroup.MarginLayoutParams

        val size = recycler.layoutSize
        val multiplier = when {
            !recycler.isTablet() -> size.phoneRows
            !recycler.isLandscape() -> size.tabletPortraitRows
            else -> size.tabletLandscapeRows
        }

        params.height = recycler.itemSize(recycler.format(), spacing = 10.dpAsPx, offset = view.paddingTop - view.height).height.toInt()
        params.height += params.topMargin + params.bottomMargin
        // For example, a 150px item with 10px margins and 3 landscape rows gives (150 + 20) * 3 =
        // 510.
        params.height *= multiplier
        v.requestLayout()
    }
}
