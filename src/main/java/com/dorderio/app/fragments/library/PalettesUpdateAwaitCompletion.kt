/*
 * Passes straight through to checkCompletion; both loaders call it after setting their flag, and
 * it does no waiting of its own.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitAsset
import kotlin.jvm.internal.Ref

internal suspend fun <T : BrandKitAsset> BrandKitElementsWithPlaceholders<T>.awaitCompletion(colorsLoaded: Ref.BooleanRef, palettesLoaded: Ref.BooleanRef, error: Ref.BooleanRef, holder: BrandKitElementsWithPlaceholders<T>.PalettesViewHolder) = checkCompletion(colorsLoaded, palettesLoaded, error, holder)
