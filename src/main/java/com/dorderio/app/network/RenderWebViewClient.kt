/*
 * Routes both onReceivedError overloads into reportError, which sorts the error code into
 * recoverable (timeout, connect, host lookup) or unrecoverable. Recoverable errors clear cookies
 * for the failing URL, log a warning and lead to a retry of the intent. Any other code is reported
 * with the page ID and leads to an error message naming the project. That follow-up runs on
 * uiContext in the service scope, and only when checkWebViewError returns true and the request is
 * not completed.
 */
package com.dorderio.app.network

import android.annotation.TargetApi
import android.content.Intent
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorderio.app.model.Project
import com.dorderio.core.base.getString
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.uiContext
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Web view client for client-side rendering.
 *
 * Reports errors received while loading pages.
 */
class RenderWebViewClient(
    val project: Project,
    val pageIndices: IntArray,
    val pageIndex: Ref.IntRef,
    val service: DownloadProjectService,
    val requestId: String,
    val intent: Intent,
    val webViewMutex: Mutex,
    val webViewError: Ref.BooleanRef,
    val webView: Ref.ObjectRef<WebView?>
) : WebViewClient() {


    /**
     * Classification, logging and cookie clearing happen on the calling thread. The retry-or-fail
     * decision is launched as a coroutine, so it can run after reportError has returned.
     */
    fun reportError(
        url: String?,
        description: CharSequence?,
        errorCode: Int
    ) {
        // Connection errors are recoverable, everything else is not
        val unrecoverable = when (errorCode) {
            ERROR_TIMEOUT,
            ERROR_CONNECT,
            ERROR_HOST_LOOKUP ->
            {
                url?.let {
                    clearCookies(it)
                }

                ErrorReporter.warn(Exception("Client rendering WebView Connection Error: $errorCode -- $description : $url"))

                false
            }
            else -> {
                // The page ID is read through pageIndices[pageIndex.element], so pageIndex must
                // hold a valid index into pageIndices when the error arrives.
                ErrorReporter.report(
                    Exception(
                        "Client rendering WebView Error for page ID ${
                            project.pages[pageIndices[pageIndex.element]].id
                        }: $errorCode -- $description : $url"
                    )
                )

                true
            }
        }

        service.scope.launch(uiContext) {
            if (!checkWebViewError(webViewMutex, webViewError, webView))
                return@launch

            if (!service.isRequestCompleted(requestId)) {
                if (!unrecoverable) {
                    service.retry(intent)
                } else {
                    service.showError(
                        intent, requestId,
                        getString(R.string.failed_to_download_s, project.title)
                    )
                }
            }
        }
    }


    @Suppress("DEPRECATION")
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        reportError(failingUrl, description, errorCode)
    }


    @TargetApi(23)
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        val failingUrl = request?.url

        // A null error gives code -1, which matches none of the connection codes and is therefore
        // handled as unrecoverable.
        reportError(failingUrl?.toString(), error?.description, error?.errorCode ?: -1)
    }
}
