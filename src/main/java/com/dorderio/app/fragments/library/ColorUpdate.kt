/*
 * Sets an asset's color to the hex string of a fixed color code. Invoking the object and calling
 * applyColor do the same thing.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitAsset
import com.dorderio.core.base.colorToHex

private class ColorUpdate(newColorCode: Int) : ((BrandKitAsset) -> Unit) {
    private val newColorCode = newColorCode

    override fun invoke(item: BrandKitAsset) {
        applyColor(item)
    }

    fun applyColor(item: BrandKitAsset) {
        item.color = newColorCode.colorToHex()
    }
}
