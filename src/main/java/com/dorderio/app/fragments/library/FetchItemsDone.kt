/*
 * Ends a fetch by redrawing the whole list, then stops any refresh.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitItem

internal suspend inline fun <T : BrandKitItem> BrandKitElementsWithPlaceholders<T>.fetchItemsDone() {
    notifyDataSetChanged()

    if (refreshing)
        stopRefreshing()
}
