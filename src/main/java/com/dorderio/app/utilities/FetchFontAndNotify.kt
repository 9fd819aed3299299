/*
 * Passes to the callback whether Fonts.fetch returned a file.
 */
package com.dorderio.app.utilities

import java.io.File

suspend fun Fonts.fetchFontAndNotify(callback: suspend (Boolean) -> Unit, fontFile: File, url: String) {
    callback(Fonts.fetch(fontFile, url) != null)
}
