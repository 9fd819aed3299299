package com.dorderio.app.fragments.editor

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.network.model.NetworkResult

/** Loads the brand kit colors, or returns null when there is no brand kit context */
internal class RefreshColorsFromBrandKit(private val picker: PullOutColorPicker) : suspend () -> NetworkResult<Unit, String>? {
    /**
     * The context is read once through brandKitContextOf, and that same non-null value goes to the
     * request.
     */
    override suspend fun invoke() = PullOutColorPicker.brandKitContextOf(picker)?.let { bkc ->
        picker.repository.loadBrandKitAssets(bkc, BrandKitAssetType.COLOR, picker.activity, cancelPrevious = true)
    }
}
