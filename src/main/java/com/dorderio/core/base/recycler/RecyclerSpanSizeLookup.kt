/*
 * Sets grid span sizes so that an item directly before a new section fills the rest of its row,
 * and items that are missing or full-span take the whole row. The recycler is held weakly; once it
 * is gone, every item takes one span.
 */
package com.dorderio.core.base.recycler

import androidx.recyclerview.widget.GridLayoutManager
import java.lang.ref.WeakReference

open class RecyclerSpanSizeLookup(recycler: Recycler<*>) : GridLayoutManager.SpanSizeLookup() {

    private val recyclerReference = WeakReference(recycler)

    val recycler
        get() = recyclerReference.get()

    override fun getSpanSize(position: Int): Int {
        // Adapter positions are mapped to item indices first, so anything that does not match an
        // item gets the full row.
        val recycler = recycler ?: return 1
        val adjustedPosition = recycler.adjustPosition(position)
        val item = recycler.items.getOrNull(adjustedPosition)

        if (item == null || recycler.isFullSpan(adjustedPosition))
            return recycler.spanCount()

        if (recycler.spanCount() > 1) {
            val nextPosition = adjustedPosition + 1

            if (
                adjustedPosition < recycler.items.size - 1 &&
                recycler.startsSection(nextPosition)
            ) {
                // The last item before a new section fills the rest of its row
                var lastSpanIndex = 0
                var extraSpanWeight = 0

                // Replays the row layout from index 0, assuming one span per item; each earlier
                // section break adds the spans left empty in its row.
                for (p in 0..adjustedPosition) {
                    lastSpanIndex = (p + extraSpanWeight) % recycler.spanCount()

                    if (
                        lastSpanIndex < recycler.spanCount() - 1 &&
                        p < adjustedPosition &&
                        recycler.startsSection(p + 1)
                    ) extraSpanWeight += (recycler.spanCount() - 1) - lastSpanIndex
                }

                // Example: with 3 spans and a section starting at index 2, item 1 lands in span 1
                // and returns 3 - 1 = 2.
                return recycler.spanCount() - lastSpanIndex
            }

            return 1
        }

        return 1
    }
}
