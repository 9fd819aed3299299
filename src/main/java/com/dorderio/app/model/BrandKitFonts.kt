package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.fontFamiliesOf

/**
 * The brand kit's fonts loaded for each context (newest first), and the font families they make;
 * null until loaded.
 */
private val fontsByContext = mutableMapOf<BrandKitContext, MutableList<BrandKitFont>>()
private val familiesByContext = mutableMapOf<BrandKitContext, List<FontFamily>>()

var BrandKitContext.brandKitFonts: MutableList<BrandKitFont>?
    get() = fontsByContext[this]
    set(value) {
        if (value == null) {
            fontsByContext.remove(this)
            familiesByContext.remove(this)
        } else {
            fontsByContext[this] = value
            familiesByContext[this] = fontFamiliesOf(value).sortedBy { it.name }.onEach { it.brandKitContext = this }
        }
    }

var BrandKitContext.brandKitFamilies: List<FontFamily>?
    get() = familiesByContext[this]
    set(value) {
        if (value == null) familiesByContext.remove(this) else familiesByContext[this] = value
    }

/** Keeps [fonts] as this brand kit's loaded fonts, which its lists and pickers read. */
fun BrandKitContext.putBrandKitItems(fonts: MutableList<BrandKitFont>) {
    brandKitFonts = fonts
}
