/*
 * Keeps only a weak reference to a Recycler and lays out adapter positions as the recycler's items
 * plus header, loading and footer rows, asking the recycler to map positions to item indices and
 * view types. Once the recycler is collected or cleared, counts fall to zero and view types fall
 * back to -3.
 */
package com.dorderio.core.base.recycler

import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

/**
 * An adapter showing the items of a [Recycler] together with its headers, footers and loading item.
 */
abstract class ItemAdapter<T, VH : RecyclerView.ViewHolder>(recycler: Recycler<T>) : RecyclerView.Adapter<VH>() {
    private var recyclerReference = WeakReference(recycler)

    val actualItemCount: Int
        get() = recycler?.items?.size ?: 0

    val recycler: Recycler<T>?
        get() = recyclerReference.get()

    fun setRecycler(recycler: Recycler<T>?) {
        recyclerReference = WeakReference(recycler)
    }

    override fun getItemCount(): Int {
        val recycler = recycler
        val headerCount = recycler?.headerCount ?: 0
        val loadingItemCount = if (recycler?.hasLoadingItem == true) 1 else 0
        val footerCount = recycler?.footerCount ?: 0

        // For example, 10 items, 2 headers, a loading item and 1 footer give 14 positions.
        return actualItemCount +
                headerCount + loadingItemCount + footerCount
    }

    override fun getItemViewType(position: Int): Int {
        // Loading item first, then headers, footers and finally the items themselves; -3 otherwise
        val recycler = recycler ?: return -3

        val itemIndex = recycler.getItemIndex(position)

        return if (itemIndex == -1 && recycler.hasLoadingItem)
            recycler.loadingItemViewType
        else if (itemIndex < 0)
            recycler.getHeaderViewType(position)
        else if (itemIndex >= actualItemCount && position < itemCount)
            // The footer index is the position minus the items, headers and loading row, so with
            // the counts above, position 13 maps to footer 0.
            recycler.getFooterViewType(position - actualItemCount - recycler.headerCount - (if (recycler.hasLoadingItem) 1 else 0))
        else if (itemIndex < actualItemCount && (recycler.allowsNullItems || recycler.items!![itemIndex] != null))
            recycler.getItemViewType(itemIndex)
        else
            -3
    }
}
