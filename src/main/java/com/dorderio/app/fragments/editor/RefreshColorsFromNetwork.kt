package com.dorderio.app.fragments.editor

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.network.model.NetworkResult

/** Loads the brand kit colors for the picker's brand kit context */
internal class RefreshColorsFromNetwork(private val picker: PullOutColorPicker) : suspend () -> NetworkResult<Unit, String> {
    /**
     * Unlike RefreshColorsFromBrandKit, brandKitContext is passed without a null check, so the
     * declared result is never null.
     */
    override suspend fun invoke() = with(PullOutColorPicker.repositoryOf(picker)) {
        loadBrandKitAssets(picker.brandKitContext, BrandKitAssetType.COLOR, picker.activity, cancelPrevious = true)
    }
}
