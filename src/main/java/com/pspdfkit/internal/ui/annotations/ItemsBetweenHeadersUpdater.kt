/*
 * Rebuilds the shared snapshot list of items between the headers around a given index, so that
 * anything reading the list sees the new range.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.pspdfkit.internal.annotations.calculateItemsBetweenHeaders
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Updates the list of items currently between the two headers by invoking
 * [com.pspdfkit.internal.annotations.calculateItemsBetweenHeaders].
 */
internal class ItemsBetweenHeadersUpdater(private val itemsBetweenHeaders: SnapshotStateList<ListItem>, private val listItems: List<ListItem>) : (Int) -> Unit {
    override fun invoke(currIndex: Int) {
        // Clearing first replaces the old contents instead of appending, so no items from the
        // previous index's range remain.
        itemsBetweenHeaders.clear()
        itemsBetweenHeaders.addAll(calculateItemsBetweenHeaders(currIndex, listItems))
    }
}
