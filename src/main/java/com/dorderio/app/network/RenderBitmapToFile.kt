/*
 * Writes the WebView bitmap to the request's output target and returns its file; the service
 * supplies a file and an optional content URI, and writeBitmapTo encodes the bitmap, then recycles
 * it.
 */
package com.dorderio.app.network

import android.graphics.Bitmap
import com.dorderio.app.model.Project
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.useSuspending
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException

/**
 * Render the in-memory WebView bitmap to the output file (or the content URI that backs it)
 * and return that file.
 */
suspend fun renderBitmapToFile(
    service: DownloadProjectService,
    requestId: String,
    project: Project,
    format: Format,
    page: Int,
    titleOverride: String?,
    toExternalFile: Boolean,
    wholeWebViewBitmap: Bitmap,
    quality: String
): File {
    ErrorReporter.log("Client rendering WebView bitmap write")
    val (file, fileUri) = service.getOutputFile(requestId, project, format, page, titleOverride, toExternalFile)
    // A non-null URI is written through the content resolver, and a missing resolver or stream
    // throws CancellationException; without a URI the file is opened directly.
    val stream = fileUri?.let { service.contentResolver?.openOutputStream(it) ?: throw CancellationException() } ?: FileOutputStream(file)

    stream.useSuspending {
        writeBitmapTo(it, wholeWebViewBitmap, format, quality)
    }

    ErrorReporter.log("Client rendering WebView bitmap write finished")
    return file
}
