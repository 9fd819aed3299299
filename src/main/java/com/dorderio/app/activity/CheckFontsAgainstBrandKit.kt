package com.dorderio.app.activity

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.GoogleFontFamily
import com.dorderio.app.model.cachedBrandKitFonts

/**
 * Marks each font as in the brand kit when the first brand kit font with the same family name
 * contains all of its variants.
 */
fun checkFontsAgainstBrandKit(
    fontsToCheck: List<GoogleFontFamily>,
    brandKitContext: BrandKitContext
) {
    // Brand kit fonts are re-read for each font. A null list or no family match gives false. Extra
    // brand kit variants are ignored; only missing ones matter.
    fontsToCheck.forEach { brandKitFont ->
        val isInBrandKit = cachedBrandKitFonts(brandKitContext)
            ?.firstOrNull { font -> font.familyName == brandKitFont.familyName }
            ?.let { font ->
                font.variants.map { it.variantName }.containsAll(brandKitFont.variantNames)
            } ?: false
        brandKitFont.setComplete(brandKitContext, isInBrandKit)
    }
}
