package com.dorderio.app.fragments.editor

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.network.model.NetworkResult

/** Loads the brand kit palettes for the picker's brand kit context */
internal class RefreshPaletteFromNetwork(private val picker: PullOutColorPicker) : suspend () -> NetworkResult<Unit, String> {
    /**
     * Same call as RefreshColorsFromNetwork except for the asset type; brandKitContext is passed
     * without a null check.
     */
    override suspend fun invoke() = with(PullOutColorPicker.repositoryOf(picker)) {
        loadBrandKitAssets(picker.brandKitContext, BrandKitAssetType.PALETTE, picker.activity, cancelPrevious = true)
    }
}
