/*
 * Converts a BrandKitItem with toMedia and stores the source item in the result's asset.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Media

internal object LicensedAssetToMedia : (BrandKitItem) -> Media {
    override fun invoke(licensedAsset: BrandKitItem) = licensedAsset.toMedia().apply { asset = licensedAsset }
}
