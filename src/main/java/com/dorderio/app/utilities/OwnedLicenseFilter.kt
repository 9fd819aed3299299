/*
 * Predicate that keeps media items whose licenseId is a key in the owned-licenses map; the item
 * lists stored in that map are not checked.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.MediaItem

class OwnedLicenseFilter(private val ownedLicenses: Map<String, List<BrandKitItem>>) : (MediaItem) -> Boolean {
    override fun invoke(it: MediaItem): Boolean =
        ownedLicenses.containsKey(it.licenseId)
}
