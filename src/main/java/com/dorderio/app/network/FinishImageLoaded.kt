/*
 * Handles one image in the client-rendered WebView finishing. A failure may show a download error.
 * The shared pending-image counter is then decremented under the mutex and logged. Only a success
 * asks the callback to check whether the page has rendered.
 */
package com.dorderio.app.network

import android.content.Intent
import android.webkit.WebView
import com.dorderio.app.model.Project
import com.dorderio.core.base.formatString
import com.dorderio.core.util.log
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private suspend fun DownloadProjectService.RenderOnClientCallback.finishImageLoaded(
    success: Boolean,
    service: DownloadProjectService,
    requestId: String,
    intent: Intent,
    project: Project,
    webViewMutex: Mutex,
    webViewError: Ref.BooleanRef,
    webView: Ref.ObjectRef<WebView?>,
    waitingForImagesToLoadViaJs: Ref.IntRef
) {
    if (!success) {
        // The error is shown only when checkWebViewError returns true and the request is not
        // cancelled, so a cancelled download shows no message.
        if (checkWebViewError(webViewMutex, webViewError, webView) && !service.isCancelled(requestId))
            service.showError(
                intent,
                requestId,
                formatString(R.string.failed_to_download_s, project.title)
            )
    }

    // Value before the decrement
    val left = webViewMutex.withLock {
        // Postfix decrement yields the old value: with 3 pending, left is 3, the counter becomes
        // 2, and the log reports 2 left.
        waitingForImagesToLoadViaJs.element--
    }

    log("Client rendering onImageLoaded(success: $success), ${left - 1} left")

    if (success)
        // A failed image still counts down but does not trigger the render check.
        checkWebViewRendered()
}

/** An image of the page in the WebView loaded ([success]) or failed: counted down on [callback], which renders the page once all are in. */
internal suspend fun DownloadProjectService.Companion.onImageLoaded(
    success: Boolean,
    service: DownloadProjectService,
    requestId: String,
    intent: Intent,
    project: Project,
    webViewMutex: Mutex,
    callback: DownloadProjectService.RenderOnClientCallback,
    webViewError: Ref.BooleanRef,
    webView: Ref.ObjectRef<WebView?>,
    waitingForImagesToLoadViaJs: Ref.IntRef
) = callback.finishImageLoaded(success, service, requestId, intent, project, webViewMutex, webViewError, webView, waitingForImagesToLoadViaJs)
