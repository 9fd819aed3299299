/*
 * Receives the result of a PrintDocumentAdapter write that renders a WebView page to PDF, and
 * reports it back to DownloadProjectService. Each outcome first cancels the shared job and
 * finishes the adapter, then runs the follow-up on the service scope with a background dispatcher.
 * On success the written file goes to callback. On cancellation, or on a failure that is not
 * retried, the output is deleted and callback gets null. A failure with no error message calls
 * renderPdf again with the same arguments and a higher attempt count.
 */
package com.dorderio.app.network

import android.content.Intent
import android.net.Uri
import android.print.PageRange
import android.print.PrintDocumentAdapter
import android.webkit.WebView
import com.dorderio.app.model.PageRenderData
import com.dorderio.app.model.Project
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.deleteOutput
import com.dorderio.core.util.backgroundDispatcher
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RenderPdfWriteResultCallback(
    val job: Ref.ObjectRef<Job?>,
    val adapter: PrintDocumentAdapter,
    val service: DownloadProjectService,
    val callback: suspend (File?) -> Unit,
    val pdfFile: File,
    val retryAttempt: Int,
    val webView: WebView,
    val intent: Intent,
    val requestId: String,
    val project: Project,
    val page: Int,
    val dimensions: PageRenderData,
    val titleOverride: String?,
    val toExternalFile: Boolean,
    val externalUri: Uri?
) : PrintDocumentAdapter.WriteResultCallback() {
    /**
     * The job is read through the shared Ref, so this cancels whatever job is stored there at call
     * time; it does nothing if that job is null.
     */
    private fun cancelJobAndFinish() {
        job.element?.cancel()
        adapter.onFinish()
    }

    override fun onWriteCancelled() {
        // This branch runs when the job is null or not yet cancelled; if the job is already
        // cancelled, this callback does nothing.
        if (job.element?.isCancelled != true) {
            cancelJobAndFinish()
            ErrorReporter.report("Client rendering WebView PDF printing write cancelled")

            service.setCancelled(true)
            service.scope.launch(backgroundDispatcher()) {
                service.contentResolver.deleteOutput(pdfFile, externalUri)
                callback(null)
            }
        }
    }

    override fun onWriteFailed(error: CharSequence?) {
        cancelJobAndFinish()
        ErrorReporter.report("Client rendering WebView PDF printing write failed with error: $error")

        // A failure without an error message is retried a limited number of times
        if (error == null && retryAttempt < 4)
            // The retry reuses pdfFile and externalUri, so it writes to the same target. With
            // retryAttempt 3 and a null error, the retry runs as attempt 4. A later null-error
            // failure at attempt 4 falls through to the else branch.
            service.scope.launch(backgroundDispatcher()) {
                service.renderPdf(webView, intent, requestId, project, page,
                    dimensions, titleOverride, toExternalFile, callback, retryAttempt + 1, pdfFile,
                    externalUri)
            }
        else
            service.scope.launch(backgroundDispatcher()) {
                // The output is deleted before the failure is reported and before callback gets
                // null.
                service.contentResolver.deleteOutput(pdfFile, externalUri)
                service.onClientRenderingFailed(intent)
                callback(null)
            }
    }

    override fun onWriteFinished(pages: Array<out PageRange>) {
        cancelJobAndFinish()
        ErrorReporter.log("Client rendering WebView PDF printing write finished")

        // Only this path gives callback a file; every other path passes null or retries.
        service.scope.launch(backgroundDispatcher()) {
            callback(pdfFile)
        }
    }
}
