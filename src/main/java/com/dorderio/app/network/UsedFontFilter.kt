/*
 * Predicate that keeps a font family when it appears among the used fonts.
 */
package com.dorderio.app.network

import com.dorderio.app.model.FontFamily
import com.dorderio.app.utilities.FontFile

private class UsedFontFilter(private val usedFonts: Map<String, Set<FontFile>>, private val usedFontsById: Map<Long, Set<FontFile>>) : (FontFamily) -> Boolean {
    /**
     * A null id makes the id check false, so the name lookup alone decides.
     */
    override fun invoke(font: FontFamily) =
            font.id?.toLong()?.let { it in usedFontsById } == true || font.name in usedFonts
}
