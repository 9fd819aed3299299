/*
 * Predicate that is true for any asset whose palette id equals the given palette's id.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitPalette

private class PaletteMatch(
    palette: BrandKitPalette
) : ((BrandKitAsset) -> Boolean) {

    private val palette = palette

    override fun invoke(it: BrandKitAsset) = it.paletteId == palette.id
}
