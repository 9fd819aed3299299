/*
 * Builds a brand kit item from a JSON asset according to its type, then fills its versions from
 * the first LicensePayment licenseable with the same licenseId.
 */
package com.dorderio.app.utilities

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Media
import org.json.JSONObject

class ParseBrandKitAsset(private val payment: LicensePayment) : (JSONObject) -> BrandKitItem? {
    /**
     * Unknown type names yield null, and a missing type key throws JSONException.
     */
    override fun invoke(joAsset: JSONObject): BrandKitItem? =
        BrandKitAssetType.fromTypeName(joAsset.getString("type"))?.toBrandKitItem(joAsset, true)?.apply {
            // Versions come from the matching licenseable, or are cleared when none matches
            versions = payment.licenseables.find { it.licenseId == licenseId }?.versions?.map { Media.Version(null, it.url, it.size) }
        }
}
