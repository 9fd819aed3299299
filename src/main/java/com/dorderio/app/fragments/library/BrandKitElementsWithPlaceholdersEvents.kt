/*
 * Passes an event's data, when it is a BrandKitItem, to handleItem with the asset key; other
 * events are ignored.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Event

suspend fun <T : BrandKitItem> BrandKitElementsWithPlaceholders<T>.handleBrandKitEvent(event: Event) {
    val item = event.data as? T

    if (item != null)
        handleItem(item, getAssetKey())
}
