package com.dorderio.app.fragments.editor

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.network.model.NetworkResult

/** Loads the brand kit palettes, or returns null when there is no brand kit context */
internal class RefreshPaletteFromBrandKit(private val picker: PullOutColorPicker) : suspend () -> NetworkResult<Unit, String>? {
    /**
     * The context is read once through brandKitContextOf, and only that non-null value is passed
     * with the palette type.
     */
    override suspend fun invoke() = PullOutColorPicker.brandKitContextOf(picker)?.let { bkc ->
        picker.repository.loadBrandKitAssets(bkc, BrandKitAssetType.PALETTE, picker.activity, cancelPrevious = true)
    }
}
