/*
 * Fetches palette assets, records a failed fetch in the shared error flag, marks palettes as
 * loaded, then tries to complete the section.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitAsset
import kotlin.jvm.internal.Ref

internal suspend fun <T : BrandKitAsset> BrandKitElementsWithPlaceholders<T>.loadPalettes(colorsLoaded: Ref.BooleanRef, palettesLoaded: Ref.BooleanRef, error: Ref.BooleanRef, holder: BrandKitElementsWithPlaceholders<T>.PalettesViewHolder) {
    if (!repository.fetchAssets(brandKitContext, BrandKitAssetType.PALETTE, activity).isSuccess) error.element = true

    // Set even when the fetch fails, so checkCompletion can still render or report the error.
    palettesLoaded.element = true

    awaitCompletion(colorsLoaded, palettesLoaded, error, holder)
}
