/*
 * Downloads a font into fontFile via Fonts.fetch, loads a Typeface from it and posts the result,
 * or null on failure, to the callback on the Handler's thread.
 */
package com.dorderio.app.utilities

import android.graphics.Typeface
import android.os.Handler

import com.dorderio.core.util.ErrorReporter

import java.io.File
import java.util.concurrent.CancellationException

internal suspend fun fetchFontBody(
    fontFile: File,
    url: String,
    h: Handler,
    callback: Function1<Typeface?, Unit>
) {
    fontFile.parentFile?.mkdirs()

    val typeface = Fonts.fetch(fontFile, url)?.let {
        runCatching {
            Typeface.createFromFile(it)
        }.onFailure {
            // Cancellation is passed on rather than logged
            if (it is CancellationException) throw it
            ErrorReporter.logThrowable(6, it)
        }.getOrNull()
    }

    // The callback is posted even when the typeface is null.
    h.post { callback(typeface) }
}
