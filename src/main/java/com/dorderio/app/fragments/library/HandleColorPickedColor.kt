/*
 * Wraps a picked color in a new asset, storing colorToHex of it, and adds that asset under the
 * given key.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitAsset
import com.dorderio.core.base.colorToHex

internal suspend inline fun BrandKitElementsWithPlaceholders<*>.handleColorPickedColor(
    key: String,
    color: Int
) {
    val asset = BrandKitAsset()
    asset.color = color.colorToHex()

    addAsset(asset, key)
}
