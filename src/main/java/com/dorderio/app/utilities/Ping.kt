/*
 * Checks whether download links answer with HTTP 200, either once or by polling a link that is
 * still being generated. pingUrlConnection builds the request without sending it, pingUrl and
 * pingForExistingLink read its response code, and runPingingCycleFor repeats pingUrl every few
 * seconds within a budget. Each response code pingUrl reads is recorded in
 * SystemPingCache.statusCodes, which pingForLinkThatIsGeneratingWithCallbacks checks after each
 * round to choose between giving up, warning the caller and polling again. A keepPinging answer of
 * false ends polling with null, and the callers then skip their completion.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.Dorderio
import com.dorderio.app.network.invalidateCachedUrl
import com.dorderio.app.network.isRetryableCode
import com.dorderio.app.network.responseCodeOf
import com.dorderio.core.base.defaultSharedPreferences
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchTask
import com.dorderio.core.util.launchTaskWithCompletion
import com.dorderio.core.util.lifecycleScope
import com.dorderio.core.util.log
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logException
import com.dorderio.core.util.report
import com.dorderio.core.util.reportException
import com.dorderio.pdf.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pings [downloadUrl] every [waitSeconds] until it answers with 200 (true), the allowed number of
 * iterations is used up (false) or [keepPinging] asks to stop (null).
 */
private suspend fun <T> T.runPingingCycleFor(
    downloadUrl: String,
    i: Int,
    waitSeconds: Float,
    startTime: Long,
    timeoutPingSeconds: Int = 45,
    keepPinging: (suspend T.(String) -> Boolean)? = null
): Boolean? = withContext(ioDispatcher) {
    // Number of pings the budget allows, at least one: 45 seconds at 2.5 seconds apart gives 18,
    // so calls with i from 1 to 18 ping and i = 19 returns false; a wait longer than the budget
    // still allows one ping.
    val numIters = max(1f, timeoutPingSeconds / waitSeconds)
    val now = System.currentTimeMillis()
    // Only logged; the budget is counted in iterations, so time spent inside each ping does not
    // shorten it.
    val secondsPassed = (now - startTime).toInt() / 1000
    logDebug("Ping static check cycle: $i, allowedIters: $numIters, url: $downloadUrl seconds passed: $secondsPassed")

    // Checked before every iteration, including the one that would return false, so a stop request
    // always yields null.
    if (keepPinging != null && !keepPinging(this@runPingingCycleFor, downloadUrl)) {
        logDebug("Ping cycle cancelled")
        return@withContext null
    }

    if (i > numIters) false
    else if (pingUrl(downloadUrl))
        true
    else {
        // Waits only after a failed ping; each retry is a nested suspend call with i one higher,
        // so the nesting grows with numIters.
        delay((waitSeconds * 1000).toLong())
        this@runPingingCycleFor.runPingingCycleFor(downloadUrl, i + 1, waitSeconds, startTime, timeoutPingSeconds, keepPinging)
    }
}

/** Opens a connection to [url] and reads its response code, handing back the connection only if [keepConnectionOpen]. */
suspend fun pingForExistingLink(
    url: String,
    timeoutSeconds: Int = 45,
    action: String = "Ping",
    keepConnectionOpen: Boolean = false
): Pair<HttpURLConnection?, Int?> = withContext(ioDispatcher) {
    log("pingForExistingLink ${url.hideUrl} START")
    // The timeout becomes milliseconds and applies to connecting only; preStatus is set only when
    // building the connection failed.
    val (connection, preStatus) = pingUrlConnection(url, TimeUnit.SECONDS.toMillis(timeoutSeconds.toLong()))

    var conn: HttpURLConnection? = connection
    // Reading responseCode sends the request. On IOException the code carried by the exception is
    // used and a retryable one also invalidates the cached url; a null from any branch falls back
    // to preStatus.
    val code = (if (connection != null) {
        try {
            connection.responseCode
        } catch (e: CancellationException) {
            // Disconnecting is handed to the app scope, and the cancellation is rethrown so the
            // caller still sees it.
            Dorderio.appScope().launch { connection.disconnect() }
            throw e
        } catch (e: IOException) {
            Dorderio.appScope().launch { connection.disconnect() }
            val errorCode = responseCodeOf(e)
            if (isRetryableCode(errorCode)) invalidateCachedUrl(url)
            logException(e)
            conn = null
            errorCode
        } catch (t: Throwable) {
            Dorderio.appScope().launch { connection.disconnect() }
            report(t)
            conn = null
            null
        }
    } else null) ?: preStatus

    // Without keepConnectionOpen the caller gets only the code; the connection is closed here even
    // after a 200.
    if (!keepConnectionOpen) {
        Dorderio.appScope().launch { connection?.disconnect() }
        conn = null
    }

    if (code != HttpURLConnection.HTTP_OK)
        log("$action failed for ${url.hideUrl}: $code")

    conn to code
}

/**
 * Runs pingForExistingLink with the connection kept open in the caller's lifecycleScope, then
 * hands connection and code to completion, whose Boolean result is not used here. Both paths end
 * by disconnecting on the app scope.
 */
fun <T> pingForExistingLinkWithCallback(
    url: String,
    caller: T,
    timeoutSeconds: Int = 45,
    action: String = "Ping",
    completion: suspend T.(HttpURLConnection?, Int?) -> Boolean
) {
    // Captured vars, so the completion block can read what the ping task stored.
    var connection: HttpURLConnection? = null
    var code: Int? = null
    val scope = caller.lifecycleScope

    scope.launchTaskWithCompletion({
        connection = pingForExistingLink(url, timeoutSeconds, action, true).also { code = it.second }.first
    }) {
        // The open connection only goes to the caller while its scope is still alive, otherwise it is closed
        if (scope.isActive && it == null)
            scope.launchTaskWithCompletion({ completion(caller, connection, code) }) {
                Dorderio.appScope().launch { connection?.disconnect() }
            }
        else {
            Dorderio.appScope().launch { connection?.disconnect() }
        }
    }
}

suspend fun <T> T.pingForLinkThatIsGenerating(
    url: String,
    timeoutSeconds: Int = 45,
    keepPinging: (suspend T.(String) -> Boolean)? = null
): Boolean? {
    log("pingForLinkThatIsGenerating ${url.hideUrl} START")
    val startTime = System.currentTimeMillis()
    // Polls every 2.5 seconds starting at iteration 1; the default 45 seconds allows up to 18
    // pings.
    val success = runPingingCycleFor(url, 1, 2.5f, startTime, timeoutSeconds, keepPinging)
    // Nothing is logged when keepPinging stopped the polling.
    success?.let { log("pingForLinkThatIsGenerating ${url.hideUrl} ${if (it) "SUCCESS" else "FAILED"}") }
    return success
}

fun <T> pingForLinkThatIsGeneratingWithCompletion(
    url: String,
    caller: T,
    timeoutSeconds: Int = 45,
    keepPinging: (suspend T.(String) -> Boolean)? = null,
    completion: suspend T.(Boolean) -> Unit
) {
    caller.lifecycleScope.launchTask {
        // A null result means keepPinging stopped polling, so completion is skipped.
        caller.pingForLinkThatIsGenerating(url, timeoutSeconds, keepPinging)?.let {
            completion(caller, it)
        }
    }
}

/**
 * Polls in up to four rounds (45, 45, 90, 90 seconds by default), calling onConnectionTrouble with
 * a stronger message before rounds two to four. completion gets (true, true) on success, (false,
 * false) as soon as a failed round leaves no cached status for url, and after round four its
 * second argument is true when a status is cached. A stop from keepPinging in any round ends
 * everything without completion.
 */
fun <T : Context> pingForLinkThatIsGeneratingWithCallbacks(
    url: String,
    caller: T,
    timeoutSeconds: Int = 45,
    keepPinging: suspend T.(String) -> Boolean,
    onConnectionTrouble: suspend T.(Int) -> Unit,
    completion: suspend T.(Boolean, Boolean) -> Unit
) {
    caller.lifecycleScope.launchTask {
        val firstPingOk = caller.pingForLinkThatIsGenerating(url, timeoutSeconds, keepPinging) ?: return@launchTask
        // The entry holds the last code pingUrl read for url and is removed when reading failed; a
        // connection that could not be built leaves it untouched.
        val preStatus = SystemPingCache.statusCodes[url]
        if (firstPingOk)
            completion(caller, true, true)
        else if (preStatus == null)
            completion(caller, false, false)
        else {
            // A 403 after a full round is reported, but retrying continues.
            if (preStatus == HttpURLConnection.HTTP_FORBIDDEN) {
                reportException(
                    Exception("S3 download ping still returned 403 after $timeoutSeconds seconds")
                )
            }

            onConnectionTrouble(caller, R.string.our_servers_are_busy_etc)

            val secondPingOk = caller.pingForLinkThatIsGenerating(url, timeoutSeconds, keepPinging) ?: return@launchTask
            if (secondPingOk)
                completion(caller, true, true)
            else if (url !in SystemPingCache.statusCodes)
                completion(caller, false, false)
            else {
                onConnectionTrouble(caller, R.string.our_servers_are_very_busy_etc)

                // The third and fourth rounds double the budget, 36 pings each with the default
                // timeout.
                val thirdPingOk = caller.pingForLinkThatIsGenerating(url, timeoutSeconds * 2, keepPinging) ?: return@launchTask
                if (thirdPingOk)
                    completion(caller, true, true)
                else if (url !in SystemPingCache.statusCodes)
                    completion(caller, false, false)
                else {
                    onConnectionTrouble(caller, R.string.our_servers_are_extremely_busy_etc)

                    val lastPingOk = caller.pingForLinkThatIsGenerating(url, timeoutSeconds * 2, keepPinging) ?: return@launchTask
                    val lastStatus = SystemPingCache.statusCodes[url]
                    if (lastStatus != null && lastStatus == HttpURLConnection.HTTP_FORBIDDEN) {
                        reportException(
                            Exception("MAJOR SERVER PROBLEM: S3 download ping still returned 403 after ${timeoutSeconds / 10} minutes for $url")
                        )
                    }
                    completion(caller, lastPingOk, lastPingOk || lastStatus != null)
                }
            }
        }
    }
}

suspend fun pingUrl(url: String): Boolean {
    // Only the connection is used; if it could not be built the result is false and the status
    // cache is left as it was.
    val (connection) = pingUrlConnection(url)

    return if (connection == null)
        false
    else {
        val code = withContext(ioDispatcher) {
            try {
                connection.responseCode.also { code ->
                    SystemPingCache.statusCodes[url] = code
                    // Codes 400 to 500 inclusive and 503 log the S3 request ids, but only when an
                    // x-amz-request-id header is present.
                    if (code in HttpURLConnection.HTTP_BAD_REQUEST..HttpURLConnection.HTTP_INTERNAL_ERROR || code == HttpURLConnection.HTTP_UNAVAILABLE) {
                        val s3RequestId = connection.headerFields["x-amz-request-id"]
                        val s3RequestId2 = connection.headerFields["x-amz-id-2"]
                        if (s3RequestId != null)
                            log("S3 ping $code, x-amz-request-id=$s3RequestId, x-amz-id-2=$s3RequestId2")
                    }
                    // The disconnect is a child of withContext, which waits for it before
                    // returning the code.
                    launch { connection.disconnect() }
                }
            } catch (e: CancellationException) {
                launch { connection.disconnect() }
                throw e
            } catch (e: IOException) {
                if (isRetryableCode(responseCodeOf(e))) invalidateCachedUrl(url)
                logException(e)
                // A failed read clears the cached status, so the callbacks variant sees no code
                // for url.
                SystemPingCache.statusCodes.remove(url)
                launch { connection.disconnect() }
                null
            } catch (t: Throwable) {
                report(t)
                SystemPingCache.statusCodes.remove(url)
                launch { connection.disconnect() }
                null
            }
        }

        // Other 2xx codes also count as not ready.
        code == HttpURLConnection.HTTP_OK
    }
}

suspend fun pingUrlConnection(
    url: String,
    timeout: Long? = null
): Pair<HttpURLConnection?, Int?> = withContext(ioDispatcher) {
    var connection: HttpURLConnection? = null
    try {
        // The host is swapped for one read from preferences, defaulting to the us-east-1 host;
        // only the exact substring s3.amazonaws.com is replaced.
        val pingHost = defaultSharedPreferences().getString("prefsKeyS3PingResolver", "s3.us-east-1.amazonaws.com")
        val urlConnection = URL(url.replace("s3.amazonaws.com", pingHost!!))
            .openConnection() as HttpURLConnection
        connection = urlConnection
        // Only links whose last path segment carries query parameters are fetched with GET
        if (!url.substringAfterLast('/').let { it.contains('?') && it.substringAfterLast('?').contains('=') })
            // Example: .../a.pdf?X-Amz-Signature=x keeps the default GET, while .../a.pdf or
            // .../a.pdf?v has no = after the last ? and uses HEAD.
            urlConnection.requestMethod = "HEAD"
        // Only the connect timeout is set; a null timeout keeps the connection's default.
        timeout?.let { urlConnection.connectTimeout = it.toInt() }
        urlConnection to null
    } catch (e: CancellationException) {
        launch { connection?.disconnect() }
        throw e
    } catch (e: IOException) {
        launch { connection?.disconnect() }
        val code = responseCodeOf(e)
        if (isRetryableCode(code)) invalidateCachedUrl(url)
        logException(e)
        // Failures return no connection, with the exception's code when it carries one.
        null to code
    } catch (t: Throwable) {
        launch { connection?.disconnect() }
        report(t)
        null to null
    }
}

/**
 * Pings [url] (of [service]) until its file is ready, then has the system fetch it as the download [service]
 * prepared for it ([FileDownloadService.prepareDownload]); [completion] learns whether the download started.
 * A cancelled task ends with no completion.
 */
fun pingForDownload(url: String, service: com.dorderio.app.network.FileDownloadService, scope: kotlinx.coroutines.CoroutineScope, completion: suspend (Boolean) -> Unit) =
    scope.launch {
        // Polls with the default 45 seconds and stops, with no completion, once the service
        // reports url as cancelled.
        val ready = service.pingForLinkThatIsGenerating(url, keepPinging = { !service.isCancelled(it) }) ?: return@launch
        // && short-circuits, so enqueuePreparedDownload is called only when the link is ready.
        completion(ready && service.enqueuePreparedDownload(url))
    }
