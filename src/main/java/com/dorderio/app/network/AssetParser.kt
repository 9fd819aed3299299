/*
 * Turns a JSON asset into a brand kit item, or null when its "type" name is not recognised.
 */
package com.dorderio.app.network

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.BrandKitItem
import org.json.JSONObject

internal object AssetParser : (JSONObject) -> BrandKitItem? {
    override fun invoke(joAsset: JSONObject): BrandKitItem? = BrandKitAssetType.fromTypeName(joAsset.getString("type"))?.toBrandKitItem(joAsset, true)
}
