/*
 * Copies a nullable input stream into a file through useSuspending and writeStreamToFile, passing
 * a size.
 */
package com.dorderio.core.util

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.InputStream

suspend fun InputStream?.copyInputToFileUsing(file: File, uri: Uri, doc: DocumentFile?) {
    useSuspending {
        val inputStream = it!!
        // Size is the document's length when doc is given; otherwise available(), which only
        // estimates.
        writeStreamToFile(inputStream, file, uri, doc, (doc?.length() ?: inputStream.available()).toLong())
    }
}
