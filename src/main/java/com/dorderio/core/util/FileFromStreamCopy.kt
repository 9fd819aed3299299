package com.dorderio.core.util

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.InputStream
import kotlin.jvm.internal.Ref

/**
 * Copies the stream into [file], picking a numbered subfolder of [tempContentUriFolder] when an
 * existing file with different size or modification time is in the way, and returns the file
 * together with the inaccessible external path.
 */
suspend fun fileFromStreamCopy(
    closeable: InputStream?,
    document: DocumentFile?,
    overwriteExistingFile: Boolean,
    file: Ref.ObjectRef<File>,
    tempContentUriFolder: File,
    name: String,
    uri: Uri,
    inaccessibleExternalPath: Ref.ObjectRef<String?>
): Pair<File, String?> =
    closeable.useSuspending {
        // With no document, the size falls back to available(), the bytes readable without
        // blocking.
        val totalSize = document?.length() ?: it!!.available().toLong()

        var i = 0
        // An existing file is kept only when its size and the document's modification time match;
        // with no document, it never is.
        while (!overwriteExistingFile && file.element.exists() && (file.element.length() != totalSize || document == null || file.element.lastModified() != document.lastModified())) {
            // The first candidate is subfolder 1, then 2, and so on.
            file.element = File(File(tempContentUriFolder, "${++i}"), name)
            file.element.parentFile!!.mkdirs()
        }

        writeStreamToFile(it!!, file.element, uri, document, totalSize)

        file.element to inaccessibleExternalPath.element
    }
