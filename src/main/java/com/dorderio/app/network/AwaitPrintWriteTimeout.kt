/*
 * Waits a set number of seconds, then treats the PDF write as timed out. It cancels the service's
 * shared cancellationSignal, logs the timeout and runs onPrintFinished on the main dispatcher with
 * the same arguments.
 */
package com.dorderio.app.network

import android.content.Intent
import android.net.Uri
import android.print.PrintDocumentAdapter
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.mainDispatcher
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun DownloadProjectService.awaitPrintWriteTimeout(
    timeoutSeconds: Long,
    printAdapter: PrintDocumentAdapter,
    pdfFile: File,
    externalUri: Uri?,
    intent: Intent,
    callback: suspend (File?) -> Unit
) {
    // If the calling coroutine is cancelled during this delay, none of the steps below run; 30
    // seconds becomes 30000 milliseconds.
    delay(TimeUnit.SECONDS.toMillis(timeoutSeconds))

    // The write did not finish in time, so stop it before finishing up
    cancellationSignal?.cancel()

    ErrorReporter.logError("Client rendering WebView PDF printing write timed out, not responding after $timeoutSeconds seconds")

    withContext(mainDispatcher()) {
        onPrintFinished(printAdapter, pdfFile, externalUri, intent, callback)
    }
}
