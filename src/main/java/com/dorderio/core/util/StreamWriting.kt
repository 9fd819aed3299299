package com.dorderio.core.util

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Copies [input] into [file] (creating its folder) and gives the copy the document's modification
 * time, so that a later copy of the same unchanged document can reuse it. A known [size] that the
 * copy falls short of is a failed copy: the partial file is deleted and an IOException names [uri].
 */
suspend fun writeStreamToFile(input: InputStream, file: File, uri: Uri, doc: DocumentFile?, size: Long): Long {
    file.parentFile?.mkdirs()
    val copied = FileOutputStream(file).useSuspending { input.copyTo(it) }
    if (size > 0 && copied < size) {
        file.delete()
        throw IOException("Copied $copied of $size bytes from $uri")
    }
    doc?.lastModified()?.takeIf { it > 0 }?.let { file.setLastModified(it) }
    return copied
}
