/*
 * Callback that binds each placeholder view in the holder to the mapped item for its key, then
 * passes the map on, or on null clears loading and stops refreshing.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitItem

internal class PlaceholdersUpdateLambda<T : BrandKitItem>(
    private val holder: BrandKitElementsWithPlaceholders<T>.PlaceholdersViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<T>
) : (Map<String, BrandKitItem>?) -> Unit {
    override fun invoke(itemsMapping: Map<String, BrandKitItem>?) {
        // Every placeholder view is bound, with no item when nothing was loaded
        for ((key, value) in holder.placeholderViews) {
            // A key absent from the map also binds with null.
            val item = itemsMapping?.get(key)
            holder.bindPlaceholder(value, key, item)
        }

        if (itemsMapping != null)
            holder.onItemsLoaded(itemsMapping)
        else {
            holder.setLoading(false)
            placeholders.stopRefreshing()
        }
    }
}
