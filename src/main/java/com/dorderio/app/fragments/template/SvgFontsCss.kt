package com.dorderio.app.fragments.template

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.cachedBrandKitFonts
import com.dorderio.app.utilities.Fonts
import java.io.Writer

/**
 * Writes the @font-face rules the generated templates are drawn in: one for each file of the stock fonts, then of the
 * fonts of the brand kit the library shows (for the screen of [context]), each variant name ("regular", "700", "700italic") giving its weight and style.
 */
fun Writer.writeSvgFontsCss(context: Context?) {
    fun fontFace(family: String, variant: String, url: String) {
        val weight = variant.takeWhile { it.isDigit() }.ifEmpty { "400" }
        val style = if ("italic" in variant) "italic" else "normal"
        write("@font-face { font-family: \"$family\"; font-weight: $weight; font-style: $style; src: url(\"$url\"); }\n")
    }
    Fonts.supportedFonts.forEach { font -> font.fileUrls.forEach { (variant, url) -> fontFace(font.name, variant, url) } }
    cachedBrandKitFonts(BrandKitContext.libraryDefault())?.forEach { font -> font.variants.forEach { fontFace(font.family, it.name, it.url) } }
}
