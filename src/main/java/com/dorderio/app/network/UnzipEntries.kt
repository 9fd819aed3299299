/*
 * Extracts each entry of a zip stream into a file in the share format, appending its path to paths
 * and registering it as a completed download. A page counter, advanced for each entry with a
 * non-empty name, picks which raw PDF pages are kept and numbers the renamed files.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.downloadManager
import com.dorderio.core.util.useSuspending
import java.io.File
import java.util.zip.ZipInputStream

suspend fun ZipInputStream.unzipEntries(
    context: Context,
    rawPdf: Boolean,
    pages: List<Int>?,
    projectTitleWithoutFileSeparators: String,
    nameAndExtensionRegex: Regex,
    onDownload: OnDownload,
    zipFile: File,
    paths: MutableList<String>
) = useSuspending {
    val downloadManager = context.downloadManager

    var page = 0

    while (true) {
        val zipEntry = nextEntry ?: break

        var entry = zipEntry.name ?: break

        if (entry.f5('/'))
            entry = entry.B4('/', "").substring(1)

        // Skips empty names, names with a .. segment and, for raw PDFs with a page list, pages not
        // in that list.
        if (entry.isEmpty() || entry.split('/', '\\').any { it == ".." } || (rawPdf && pages != null && page !in pages)) {
            ErrorReporter.log("Unzip skipped $entry")
        } else {
            // With title Proj, pages [3, 7], not raw and page 1, the new name is Proj_8.
            val newFileName =
                if (projectTitleWithoutFileSeparators.isEmpty() || !nameAndExtensionRegex.o(entry))
                    entry
                else
                    "${projectTitleWithoutFileSeparators}_${if (rawPdf || pages == null) page + 1 else (pages.getOrNull(page) ?: page) + 1}"

            onDownload.formatForShare.createFile(context, newFileName).let { (file, uri) ->
                val outputStream = if (uri != null)
                    // If no output stream can be opened, extraction stops and returns an empty
                    // list.
                    context.contentResolver?.openOutputStream(uri) ?: return@useSuspending emptyList<String>()
                else
                    file.outputStream()

                outputStream.useSuspending {
                    // Copies only the bytes of the current entry.
                    this@unzipEntries.copyTo(outputStream)
                }

                paths += file.path

                ErrorReporter.log("Unzipped $entry to ${file.path}")

                OnDownload.addCompletedDownload(
                    downloadManager,
                    file,
                    mimeType = onDownload.formatForShare.mimeType
                )
            }
        }

        // Skipped entries still advance the page counter unless their name is empty.
        if (entry.isNotEmpty())
            page++
    }
}
