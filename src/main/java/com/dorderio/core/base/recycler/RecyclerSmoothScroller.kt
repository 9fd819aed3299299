package com.dorderio.core.base.recycler

import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.activity.ToolbarActivity
import java.lang.ref.WeakReference

/**
 * A [LinearSmoothScroller] offsetting the [targetPosition] with the [ToolbarActivity.toolbarHeight]
 * for use in scrolling to a [targetPosition] to its nearest boundary (if vertical scrolling) on top
 * of the toolbar.
 *
 * @see RecyclerView.smoothScrollToPosition
 */
open class RecyclerSmoothScroller(recycler: Recycler<*>) : LinearSmoothScroller(recycler.activity) {

    private val recyclerReference = WeakReference(recycler)

    val recycler: Recycler<*>?
        get() = recyclerReference.get()

    override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
        val layoutManager = layoutManager

        // Without a vertically scrolling layout manager no vertical offset is applied.
        return if (layoutManager != null && layoutManager.canScrollVertically()) {
            val params = view.layoutParams as RecyclerView.LayoutParams
            // Margins are counted so the whole item, margins included, fits.
            val top = layoutManager.getDecoratedTop(view) - params.topMargin
            val bottom = layoutManager.getDecoratedBottom(view) + params.bottomMargin
            val start = layoutManager.paddingTop
            // The fit area ends above the toolbar: height 1000, paddingBottom 0 and toolbar 56
            // give end 944. With no toolbar activity the full height is used.
            val end = layoutManager.height - layoutManager.paddingBottom - (recycler?.toolbarActivity?.toolbarHeight ?: 0)
            calculateDtToFit(top, bottom, start, end, snapPreference)
        } else 0
    }
}
