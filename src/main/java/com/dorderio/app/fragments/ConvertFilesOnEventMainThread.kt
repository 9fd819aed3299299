/*
 * Takes an event whose payload is a list of picked Uris and copies each one into a conversion
 * folder, resolving that folder off the main thread. Once all copies succeed, it either starts one
 * split per file or merges every copy into a single PDF. A missing folder, a missing activity or
 * an abandoned copy ends the run without changing the status. A copy that yields no file sets a
 * failure status and stops the batch. The status is cleared before the work is dispatched, and
 * cleared again when the merge calls back.
 */
package com.dorderio.app.fragments

import android.net.Uri
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.mergeToPdf
import com.dorderio.core.base.formattedStringOf
import com.dorderio.core.base.stringOf
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.copyFromUri
import com.dorderio.pdf.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.internal.Ref

class ConvertFilesOnEventMainThread(private val event: Event, private val files: ConvertFiles) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null folder returns before any status is set.
        val folder = withContext(backgroundDispatcher) { folderForConversion(files) } ?: return
        val uris = event.payload as List<Uri>
        val userPrefs = getUserPreferences()
        // Insertion order follows the Uri order, so the merge receives the files in pick order.
        // Each file maps to result.second, which may be null.
        val filesAndInaccessibleExternalPaths = LinkedHashMap<File, String?>()
        for (uri in uris) {
            // Each progress chunk adds bytesReceivedThisTime * uris.size / bytesTotal. For
            // example, 500 of 1000 bytes with 2 Uris adds 1.
            val progress = Ref.IntRef()
            val activity = files.activity ?: return
            // Copies the picked file into the folder; null means the copy was abandoned
            val result = activity.copyFromUri(
                null,
                uri,
                folder,
                postProcessInDefaultDispatcher = true,
                onProgress = { _: Long, bytesTotal: Long, bytesReceivedThisTime: Long ->
                    progress.element += (bytesReceivedThisTime * uris.size / bytesTotal).toInt()
                },
                tempFolder = folder
            ) ?: return
            val convertedFile = result.first
            if (convertedFile == null) {
                val urlString = uri.toString()
                files.setStatus(
                    status = ConversionStatus(
                        "cmdPdfMergeFail",
                        urlString,
                        0,
                        0,
                        true,
                        false,
                        buildString {
                            append(formattedStringOf(
                                R.string.failed_to_process_s,
                                "PDF"
                            ))
                            append('\n')
                            append(stringOf(R.string.the_selected_file_seems_to_be_missing))
                        }
                    ), animate = true
                )
                // One missing file aborts the whole batch, and files already copied are neither
                // split nor merged.
                return
            } else
                filesAndInaccessibleExternalPaths[convertedFile] = result.second
        }

        files.setStatus(
            status = null,
            animate = true
        )

        // The tools' Split hands each picked file to PdfConvertService, which writes each page as a PDF
        if (files.action == PdfConvertService.Action.SPLIT_PDF) {
            val activity = files.activity ?: return
            for (file in filesAndInaccessibleExternalPaths.keys)
                // Passing false routes the work to PdfConvertService. The SPLIT_PDF name is what
                // ConvertFilesStartConversion resolves with valueOf.
                ConvertFilesStartConversion(ConversionStatus("cmdPdfConvertProgress", file.path).apply { actionName = PdfConvertService.Action.SPLIT_PDF.name }, false)(activity)
            return
        }

        // Without a toolbar activity nothing is merged. The lambda clears the status once
        // mergeToPdf invokes it.
        mergeToPdf(files.toolbarActivity ?: return, filesAndInaccessibleExternalPaths, files.outputName, userPrefs) {
            files.setStatus(status = null, animate = true)
        }
    }
}
