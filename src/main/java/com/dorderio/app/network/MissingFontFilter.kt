/*
 * Keeps an entry only when no key of fonts has the entry's key as its first component.
 */
package com.dorderio.app.network

import com.dorderio.app.utilities.FontFile

internal class MissingFontFilter(
    private val fonts: Map<Pair<String, String>, String>
    ) : (Map.Entry<String, Set<FontFile>>) -> Boolean {
    override fun invoke(it: Map.Entry<String, Set<FontFile>>) =
        fonts.keys.none { (fontName) -> fontName == it.key }
}
