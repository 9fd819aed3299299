/*
 * Writes the first page of a WebView print job into a PDF once layout completes. onLayoutFinished
 * opens a read-write descriptor on the IO dispatcher, either on the external content Uri or on the
 * local pdfFile. Back on the UI dispatcher, it starts the write timeout job and asks the adapter
 * to write. Layout failure or cancellation ends the adapter session and passes cleanup to the
 * service.
 */
package com.dorderio.app.network

import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.deleteOutput
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchWithCompletion
import com.dorderio.core.util.uiDispatcher
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LayoutResultCallback(
    val service: DownloadProjectService,
    val timeout: Ref.ObjectRef<Job?>,
    val printAdapter: PrintDocumentAdapter,
    val writeResultCallback: PrintDocumentAdapter.WriteResultCallback,
    val externalUri: Uri?,
    val pdfFile: File,
    val timeoutSeconds: Long,
    val intent: Intent,
    val callback: suspend (File?) -> Unit
) : PrintDocumentAdapter.LayoutResultCallback() {

    override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean) {
        service.scope.launchWithCompletion(uiDispatcher, {
            // Opening the descriptor is blocking file or provider work, so it runs on
            // ioDispatcher, and the block's result is the descriptor later handed to onWrite.
            val parcelFileDescriptor = withContext(ioDispatcher) {
                ErrorReporter.debug("Client rendering WebView PDF printing layout finished")
                val fd =
                    if (externalUri != null)
                        service.contentResolver.openFileDescriptor(externalUri, "rw", service.cancellationSignal)
                    else {
                        // MODE_READ_WRITE without MODE_CREATE does not create a missing file, so
                        // this makes sure the path exists; on an existing file createNewFile just
                        // returns false.
                        pdfFile.createNewFile()
                        ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_WRITE)
                    }

                ErrorReporter.debug("Client rendering WebView PDF printing write start")
                fd
            }

            // The timeout job is started before onWrite and kept in the shared Ref, so other
            // holders of the same Ref can cancel it once writing ends.
            timeout.element = service.scope.launch(ioDispatcher) {
                service.awaitPrintWriteTimeout(
                    timeoutSeconds,
                    printAdapter,
                    pdfFile,
                    externalUri,
                    intent,
                    callback
                )
            }
            // PageRange bounds are zero-based and inclusive, so (0, 0) requests only the first
            // page; the result comes back through writeResultCallback.
            printAdapter.onWrite(
                arrayOf(PageRange(0, 0)),
                parcelFileDescriptor,
                service.printCancellationSignal,
                writeResultCallback
            )
        }, onCompletion = { t ->
            // On failure or cancellation remove the partial output; only real failures are reported
            if (t != null) {
                service.scope.launch(uiDispatcher) {
                    service.contentResolver.deleteOutput(pdfFile, externalUri)
                    if (t !is CancellationException) {
                        service.onClientRenderingFailed(intent)
                        callback(null)
                    }
                }
            }
        })
    }

    override fun onLayoutFailed(error: CharSequence?) {
        // onFinish ends the adapter's print session before the failure is logged and handed to the
        // service.
        printAdapter.onFinish()
        ErrorReporter.warn("Client rendering WebView PDF printing layout failed with error: $error")

        service.scope.launch(uiDispatcher) {
            service.onLayoutFailed(pdfFile, externalUri, intent, callback)
        }
    }

    override fun onLayoutCancelled() {
        printAdapter.onFinish()
        ErrorReporter.warn("Client rendering WebView PDF printing layout cancelled")

        // The cancelled flag is set at once, before the UI coroutine that runs the service's
        // cancellation handling is launched.
        service.setCancelled(true)

        service.scope.launch(uiDispatcher) {
            service.onLayoutCancelled(pdfFile, externalUri, callback)
        }
    }
}
