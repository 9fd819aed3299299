/*
 * Forwards a fetch to loadItems, passing the refresh flag on unchanged.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitItem

internal suspend inline fun <T : BrandKitItem> BrandKitElementsWithPlaceholders<T>.fetchItemsRefresh(refresh: Boolean) =
    loadItems(refresh)
