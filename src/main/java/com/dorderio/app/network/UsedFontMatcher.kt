package com.dorderio.app.network

import com.dorderio.app.model.FontFamily
import com.dorderio.app.utilities.FontFile
import com.dorderio.app.utilities.isItalic
import com.dorderio.app.utilities.weightOf

/**
 * Takes a triple of family and style and returns true if that family is already used, either by its id or by a font
 * of the same name that matches the style's weight and italic.
 */
private class UsedFontMatcher(
    private val usedFonts: Map<String, Set<FontFile>>,
    private val usedFontsById: Map<Long, Set<FontFile>>
) : Function1<Triple<FontFamily, String, String>, Boolean> {
    override fun invoke(t: Triple<FontFamily, String, String>): Boolean {
        val family = t.first
        val style = t.third

        // A family without a known id falls through to the name check.
        val loadedFontRequestById = family.id?.let { usedFontsById.containsKey(it.toLong()) } == true

        // getValue throws when family.name is missing from usedFonts, so every name checked must
        // be present unless the id already matched.
        return loadedFontRequestById || usedFonts.getValue(family.name).any { usedFont ->
            // Must match on both weight and slant
            weightOf(style) == (usedFont.weight ?: weightOf(family.findFont(400, usedFont.italic))) && isItalic(style) == usedFont.italic
        }
    }
}
