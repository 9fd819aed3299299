/*
 * Streams a PDF to either a content-resolver destination or a local file, then stores preference
 * mappings in both directions between the file path and the project's URL, and sets the project's
 * file path.
 */
package com.dorderio.dynamic

import android.net.Uri
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.core.base.Pager
import com.dorderio.core.base.putNullableString
import com.dorderio.core.util.useSuspending
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream

// Copies the PDF into the external uri (or the local file) and remembers the file path for the project's url
suspend fun copyPdfFile(
    input: FileInputStream,
    externalUri: Uri?,
    pager: Pager,
    file: File,
    project: Project
): Boolean {
    return input.useSuspending { input ->
        val output: OutputStream? = if (externalUri != null) {
            (pager.pagerActivity ?: pager.pagerFragment?.activity)?.contentResolver?.openOutputStream(externalUri)
        } else {
            FileOutputStream(file)
        }

        // Returning false here leaves the preferences and the project's filePath unchanged.
        if (output == null) {
            return@useSuspending false
        }

        output.useSuspending { output ->
            input.copyTo(output)
        }

        // Each key embeds its lookup value, so either side can be found later; the mapping is
        // skipped when the URL is empty.
        if (project.fileUrl().isNotEmpty()) {
            getUserPreferences().putNullableString("prefsKeyUrlForPath_${file.path}", project.fileUrl())
            getUserPreferences().putNullableString("prefsKeyPdfFilePathForUrl_${project.fileUrl()}", file.path)
        }

        // This is set even when the bytes went to externalUri rather than to file.
        project.filePath = file.path

        true
    }
}
