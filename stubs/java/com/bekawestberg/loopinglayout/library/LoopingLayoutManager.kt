// Stand-in for LoopingLayoutManager (com.bekawestberg.loopinglayout.library, JitPack only, not
// served here): lays the items out in a row (or column) that wraps around, so after the last item
// comes the first again and the list scrolls endlessly both ways.
package com.bekawestberg.loopinglayout.library

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out from a stored anchor position and start offset, wrapping positions modulo the
 * item count until the viewport's end is reached; it stops early after a whole round of zero-size
 * items or when one full round fits. Scrolling shifts the children, fills the newly exposed edge
 * with wrapped neighbours, recycles views that left the other edge and saves the first child as
 * the new anchor. When everything fits, the anchor is pinned to the start and scrolling answers 0.
 */
class LoopingLayoutManager(context: Context, private val orientation: Int) : RecyclerView.LayoutManager() {
    private val helper = OrientationHelper.createOrientationHelper(this, orientation)

    /** Adapter position and start coordinate of the first laid-out item. */
    private var anchorPosition = 0
    private var anchorOffset = 0

    /** True while all items fit the viewport without wrapping; then nothing scrolls. */
    private var allItemsFit = false

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled() = true

    override fun canScrollHorizontally() = orientation == RecyclerView.HORIZONTAL
    override fun canScrollVertically() = orientation == RecyclerView.VERTICAL

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        val count = state.itemCount
        if (count == 0) {
            removeAndRecycleAllViews(recycler)
            return
        }
        detachAndScrapAttachedViews(recycler)
        anchorPosition = Math.floorMod(anchorPosition, count)
        var position = anchorPosition
        var start = anchorOffset
        var laidOut = 0
        var roundStart = start
        while (start < helper.endAfterPadding) {
            start += addItem(recycler, position, start, atEnd = true)
            position = (position + 1) % count
            laidOut++
            // A whole round of items without size would never fill the viewport.
            if (laidOut % count == 0) {
                if (start == roundStart) break
                roundStart = start
            }
            // One full round that fits leaves nothing to wrap around to.
            if (laidOut == count && anchorOffset >= helper.startAfterPadding && start <= helper.endAfterPadding) break
        }
        allItemsFit = laidOut == count && anchorOffset >= helper.startAfterPadding && start <= helper.endAfterPadding
        if (allItemsFit && anchorOffset != helper.startAfterPadding) {
            anchorOffset = helper.startAfterPadding
            onLayoutChildren(recycler, state)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dx, recycler, state)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dy, recycler, state)

    override fun scrollToPosition(position: Int) {
        anchorPosition = position
        anchorOffset = helper.startAfterPadding
        requestLayout()
    }

    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val count = state.itemCount
        if (childCount == 0 || count == 0 || allItemsFit || delta == 0) return 0
        helper.offsetChildren(-delta)
        if (delta > 0) {
            var last = getChildAt(childCount - 1)!!
            var sizeless = 0
            while (helper.getDecoratedEnd(last) < helper.endAfterPadding && sizeless < count) {
                val size = addItem(recycler, (getPosition(last) + 1) % count, helper.getDecoratedEnd(last), atEnd = true)
                sizeless = if (size == 0) sizeless + 1 else 0
                last = getChildAt(childCount - 1)!!
            }
            while (childCount > 1 && helper.getDecoratedEnd(getChildAt(0)!!) <= helper.startAfterPadding)
                removeAndRecycleViewAt(0, recycler)
        } else {
            var first = getChildAt(0)!!
            var sizeless = 0
            while (helper.getDecoratedStart(first) > helper.startAfterPadding && sizeless < count) {
                val end = helper.getDecoratedStart(first)
                val size = addItem(recycler, Math.floorMod(getPosition(first) - 1, count), end, atEnd = false)
                sizeless = if (size == 0) sizeless + 1 else 0
                first = getChildAt(0)!!
            }
            while (childCount > 1 && helper.getDecoratedStart(getChildAt(childCount - 1)!!) >= helper.endAfterPadding)
                removeAndRecycleViewAt(childCount - 1, recycler)
        }
        val first = getChildAt(0)!!
        anchorPosition = getPosition(first)
        anchorOffset = helper.getDecoratedStart(first)
        return delta
    }

    /**
     * Adds the item at [position], starting at [edge] when [atEnd] or ending there otherwise, and
     * returns its size along the scroll axis.
     */
    private fun addItem(recycler: RecyclerView.Recycler, position: Int, edge: Int, atEnd: Boolean): Int {
        val view = recycler.getViewForPosition(position)
        if (atEnd) addView(view) else addView(view, 0)
        measureChildWithMargins(view, 0, 0)
        val size = helper.getDecoratedMeasurement(view)
        val crossStart = if (orientation == RecyclerView.HORIZONTAL) paddingTop else paddingLeft
        val crossEnd = crossStart + helper.getDecoratedMeasurementInOther(view)
        val start = if (atEnd) edge else edge - size
        if (orientation == RecyclerView.HORIZONTAL)
            layoutDecoratedWithMargins(view, start, crossStart, start + size, crossEnd)
        else
            layoutDecoratedWithMargins(view, crossStart, start, crossEnd, start + size)
        return size
    }

}
