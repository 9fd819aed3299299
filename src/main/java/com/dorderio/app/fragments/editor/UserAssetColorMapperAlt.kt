/*
 * Turns a brand kit asset into a picker item tagged USER_ASSETS. Only the asset's color is carried
 * over.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.BrandKitAsset

object UserAssetColorMapperAlt : (BrandKitAsset) -> PullOutColorPicker.ColorItem {
    override fun invoke(it: BrandKitAsset) =
        PullOutColorPicker.ColorItem(it.color, ColorsType.USER_ASSETS)
}
