/*
 * Ends a print run by calling the adapter's onFinish, copying pdfFile to externalUri and running
 * the client rendering failure path, in that order, then passes null to callback.
 */
package com.dorderio.app.network

import android.content.Intent
import android.net.Uri
import android.print.PrintDocumentAdapter
import com.dorderio.core.util.copyFileToUri
import java.io.File

internal suspend fun DownloadProjectService.onPrintFinished(
    printAdapter: PrintDocumentAdapter,
    pdfFile: File,
    externalUri: Uri?,
    intent: Intent,
    callback: suspend (File?) -> Unit
) {
    printAdapter.onFinish()

    contentResolver.copyFileToUri(pdfFile, externalUri)

    onClientRenderingFailed(intent)

    callback(null)
}
