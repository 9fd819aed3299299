package com.dorderio.app.network

import com.dorderio.app.model.FontFamily2
import com.dorderio.app.utilities.FontFile

private class UsedFontFilter(private val usedFonts: Map<String, Set<FontFile>>, private val usedFontsById: Map<Long, Set<FontFile>>) : (FontFamily2) -> Boolean {
    /**
     * A font is used if its id or its name is a key; a null id checks only the name.
     */
    override fun invoke(font: FontFamily2) =
            font.id?.toLong()?.let { it in usedFontsById } == true || font.name in usedFonts
}
