/*
 * Fetches color assets, records a failed fetch in the shared error flag, marks colors as loaded,
 * then tries to complete the section.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitAsset
import kotlin.jvm.internal.Ref

internal suspend fun <T : BrandKitAsset> BrandKitElementsWithPlaceholders<T>.loadColors(colorsLoaded: Ref.BooleanRef, palettesLoaded: Ref.BooleanRef, error: Ref.BooleanRef, holder: BrandKitElementsWithPlaceholders<T>.PalettesViewHolder) {
    if (!repository.fetchAssets(brandKitContext, BrandKitAssetType.COLOR, activity).isSuccess) error.element = true

    // Set even when the fetch fails, so the section can still leave its placeholder state.
    colorsLoaded.element = true

    awaitCompletion(colorsLoaded, palettesLoaded, error, holder)
}
