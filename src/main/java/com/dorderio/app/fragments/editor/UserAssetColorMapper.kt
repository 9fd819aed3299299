/*
 * Wraps a brand kit asset's color in a picker item tagged USER_ASSETS. Nothing else is kept from
 * the asset.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.BrandKitAsset

object UserAssetColorMapper : (BrandKitAsset) -> PullOutColorPicker.ColorItem {
    override fun invoke(it: BrandKitAsset) =
        PullOutColorPicker.ColorItem(it.color, ColorsType.USER_ASSETS)
}
