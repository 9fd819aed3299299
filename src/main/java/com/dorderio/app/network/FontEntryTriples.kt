package com.dorderio.app.network

import com.dorderio.app.model.FontFamily2

private object FontEntryTriples : (FontFamily2) -> List<Triple<FontFamily2, String, String>> {
    /**
     * Gives one triple per url entry, so a font without urls adds nothing.
     */
    override fun invoke(font: FontFamily2) = font.urls.map { (css, url) -> Triple(font, css, url) }
}
