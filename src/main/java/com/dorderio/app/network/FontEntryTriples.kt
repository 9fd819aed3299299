/*
 * Expands one font family into a (family, css, url) triple for each urls entry.
 */
package com.dorderio.app.network

import com.dorderio.app.model.FontFamily

private object FontEntryTriples : (FontFamily) -> List<Triple<FontFamily, String, String>> {
    override fun invoke(font: FontFamily) = font.urls.map { (css, url) -> Triple(font, css, url) }
}
