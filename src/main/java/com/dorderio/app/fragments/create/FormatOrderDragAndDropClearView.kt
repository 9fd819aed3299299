/*
 * Persists a drag-and-drop move: dragging a root reorders the saved category keys and refreshes
 * the repository; dragging a leaf reorders that category's formats and its saved ids together,
 * then updates the category in place.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.FormatCategory
import com.dorderio.app.utilities.categoryOrder
import com.dorderio.app.utilities.formatIds
import com.dorderio.app.utilities.saveCategoryOrder
import com.dorderio.app.utilities.saveFormatIds

suspend fun clearViewUpdate(drop: FormatOrder.DragAndDrop, fo: FormatOrder, targetItemPosition: Int, itemPosition: Int, rootItemPosition: Int, rootItem: FormatCategory) {
    if (drop.draggingRoot) {
        val keys = categoryOrder()
        // With no saved order yet, seed the keys from the repository's categories before moving.
        if (keys.isEmpty()) fo.formatsRepository.categories().mapTo(keys) { it.key }
        keys.add(targetItemPosition, keys.removeAt(itemPosition))

        saveCategoryOrder(keys)

        fo.formatsRepository.refresh()
    } else {
        // Leaf positions in the adapter start right after their root item
        val n = rootItemPosition + 1

        val leaves = rootItem.formats.toMutableList()
        val keys = formatIds(rootItem.key)
        if (keys.isEmpty()) leaves.mapTo(keys) { it.id }

        // Subtracting n turns adapter positions into list indices, e.g. root at 2, leaf moved from
        // 4 to 6 moves index 1 to 3.
        leaves.add(targetItemPosition - n, leaves.removeAt(itemPosition - n))
        keys.add(targetItemPosition - n, keys.removeAt(itemPosition - n))

        saveFormatIds(keys, rootItem.key)

        val categories = fo.formatsRepository.categories()
        val category = categories.find { it.key == rootItem.key }

        category?.updateFormats(leaves)
    }
}
