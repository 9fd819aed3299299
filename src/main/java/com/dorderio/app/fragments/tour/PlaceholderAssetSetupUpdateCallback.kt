/*
 * Handles an item delivered for an existing group view: applies visibility 8 to any placeholder
 * view, inserts the item into that view under the key, then passes the result to updateGroupItem.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import android.view.ViewGroup
import com.dorderio.app.model.BrandKitItem
import com.dorderio.core.util.applyVisibility

internal class PlaceholderAssetSetupUpdateCallback(
    private val setup: PlaceholderAssetSetup<*>,
    private val view: View,
    private val key: String
) : (BrandKitItem?) -> Unit {

    override fun invoke(item: BrandKitItem?) {
        with(setup) {
            placeholderView()?.applyVisibility(8)

            // The view must be a ViewGroup, or this cast throws.
            val added = insertIntoGroup(this@PlaceholderAssetSetupUpdateCallback.view as ViewGroup, key, item)

            updateGroupItem(this@PlaceholderAssetSetupUpdateCallback.view, key, added)
        }
    }

}
