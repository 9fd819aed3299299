/*
 * Suspends for timeoutSeconds, then returns early if uriPendingOnPageFinished has been added to
 * loadedUris or if checkWebViewError returns false. Otherwise it logs a timeout and retries the
 * intent, unless the request is already completed.
 */
package com.dorderio.app.network

import android.content.Intent
import android.webkit.WebView
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import com.dorderio.core.util.ErrorReporter

suspend fun loadNextUriTimeout(
    timeoutSeconds: Long,
    loadedUris: MutableSet<String>,
    uriPendingOnPageFinished: String,
    service: DownloadProjectService,
    requestId: String,
    intent: Intent,
    webViewMutex: Mutex,
    webViewError: Ref.BooleanRef,
    webView: Ref.ObjectRef<WebView?>
) {
    delay(TimeUnit.SECONDS.toMillis(timeoutSeconds))

    // Membership in loadedUris counts as success. For example, with a timeoutSeconds of 30, this
    // check runs 30000 ms after the call.
    if (uriPendingOnPageFinished in loadedUris)
        return

    if (!checkWebViewError(webViewMutex, webViewError, webView))
        return

    ErrorReporter.log("Client rendering WebView loading timed out, not responding after $timeoutSeconds seconds")

    if (!service.isRequestCompleted(requestId))
        service.retry(intent)
}
