/*
 * Finishes a client-rendered download once the page PDFs are merged. PdfMergeCallback is a suspend
 * function object that holds the request's details. Invoking it with the merged file completes the
 * download with that file's path and name, or reports client rendering as failed when the file is
 * null.
 */
package com.dorderio.app.network

import android.content.Intent
import com.dorderio.app.model.PrintOrder
import com.dorderio.core.util.log
import java.io.File

private suspend fun onRenderedFileReady(
    mergedFile: File?,
    startTimeMs: Long,
    service: DownloadProjectService,
    intent: Intent,
    format: Format,
    shareToPackage: String?,
    printOrder: PrintOrder?,
    requestId: String
) {
    // Elapsed time since startTimeMs in seconds: dividing by 1000.0 keeps the fraction, so 2500 ms
    // logs 2.5.
    log("Client rendering completing download request after ${(System.currentTimeMillis() - startTimeMs) / 1000.0} seconds")
    if (mergedFile != null) {
        service.completeDownload(
            intent,
            format,
            mergedFile.path,
            mergedFile.name,
            shareToPackage,
            printOrder,
            requestId
        )
    } else service.onClientRenderingFailed(intent)
}

/** The rendered pages merged into one PDF (null when the merge failed): the request completes with it. */
internal class PdfMergeCallback(
    private val startTimeMs: Long,
    private val service: DownloadProjectService,
    private val intent: Intent,
    private val format: Format,
    private val shareToPackage: String?,
    private val printOrder: PrintOrder?,
    private val requestId: String
) : suspend (File?) -> Unit {
    override suspend fun invoke(mergedFile: File?) =
        onRenderedFileReady(mergedFile, startTimeMs, service, intent, format, shareToPackage, printOrder, requestId)
}
