/*
 * Applies licences of the brand-kit asset type to the given media items, then passes the resulting
 * list to the callback held by the activity reference.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.MediaItem
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.callbackOnActivity

suspend fun OnlineElementPicker.fetchFromMarketplaceLicenses(elements: List<MediaItem>, ref: ActivityRef<(List<MediaItem>?) -> Unit>) {
    val withLicenses = applyLicenses(elements, BrandKitAsset::class.java)

    callbackOnActivity(ref) {
        it(withLicenses)
    }
}
