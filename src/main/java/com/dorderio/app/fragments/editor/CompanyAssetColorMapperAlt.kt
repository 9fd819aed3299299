/*
 * Turns a brand kit asset into a picker item tagged COMPANY_ASSETS. Only the asset's color is
 * carried over.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.BrandKitAsset

object CompanyAssetColorMapperAlt : (BrandKitAsset) -> PullOutColorPicker.ColorItem {
    override fun invoke(it: BrandKitAsset) =
        PullOutColorPicker.ColorItem(it.color, ColorsType.COMPANY_ASSETS)
}
