/*
 * Runs one API request on a coroutine and hands the resulting ApiResponse to a completion callback
 * on the main dispatcher. Constructing the object starts the work: the init block launches on the
 * given scope, logs the call to Analytics, delegates to Dorderio.repository.execute, may retry
 * once, then calls completion. If completion throws a parsing-type exception, the failure is
 * reported and completion is called a second time with an empty response carrying the same status.
 * The companion holds a shared OkHttpClient with fixed timeouts, which initialize replaces and
 * whose idle connections can be evicted.
 */
package com.dorderio.app.network

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.baseHttpClient
import com.dorderio.app.utilities.isGuestMode
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.log
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.reportError
import com.dorderio.core.util.withDispatcher
import com.google.gson.JsonSyntaxException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException

@Deprecated(
    "In process of migrating to kotlin coroutines",
    ReplaceWith("Dorderio.repository.execute<T>() (or a specific one e.g. repository.fetchConfig())")
)
/**
 * Default arguments are evaluated on each construction, so the guest-mode flag and base URL are
 * read when the request is created, and method becomes POST whenever params is non-null.
 */
class FirestarterK<T>(
    scope: CoroutineScope? = Dorderio.applicationScope,
    endpoint: String,
    params: RequestBody? = null,
    env: String = AppEnvironment.apiBaseUrl(),
    doNotAppendCredentials: Boolean = isGuestMode,
    method: MethodType = params?.let { MethodType.POST } ?: MethodType.GET,
    parseErrorResponse: Boolean = false,
    ignore403: Boolean = false,
    doubleTimeouts: Boolean = false,
    grabRedirectUrl: Boolean = false,
    cookies: (Request.Builder.() -> Unit)? = null,
    retry: Boolean = false,
    detached: Boolean = false,
    completion: suspend (ApiResponse<out T>) -> Unit
) {
    /**
     * The form with [path] under [baseUrl] (or [serverUrl]), the API base when neither is given:
     * [formBody] is posted, and an [external] service gets no credentials of the session.
     */
    constructor(
        scope: CoroutineScope? = Dorderio.applicationScope,
        path: String,
        baseUrl: String? = null,
        serverUrl: String? = null,
        formBody: RequestBody? = null,
        external: Boolean = false,
        method: MethodType = formBody?.let { MethodType.POST } ?: MethodType.GET,
        completion: suspend (ApiResponse<out T>) -> Unit
    ) : this(scope, path, formBody, baseUrl ?: serverUrl ?: AppEnvironment.apiBaseUrl(), external || isGuestMode, method, completion = completion)

    init {
        // With a null scope nothing runs: no request is made and completion is never called.
        // A detached call is not cancelled with its scope: it runs to its completion.
        scope?.launch(ioDispatcher + if (detached) NonCancellable else EmptyCoroutineContext) {
            val logString = "$env$endpoint $method"

            Analytics.log(logString, "#26A69A")

            // A local function, so the retry sends exactly the same arguments as the first
            // attempt.
            suspend fun execute() = Dorderio.repository.execute<T>(
                endpoint,
                params,
                env,
                doNotAppendCredentials,
                method,
                parseErrorResponse,
                ignore403,
                doubleTimeouts,
                grabRedirectUrl,
                cookies
            )

            // With retry, a call that got no answer is sent once more.
            var result = execute()
            // At most one retry: if the second attempt also fails to connect, that result is
            // passed to completion unchanged.
            if (retry && result.isConnectionError)
                result = execute()

            try {
                // Any exception thrown by completion lands in the catch blocks below.
                withContext(mainDispatcher) {
                    completion(result)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine ends quietly instead of reporting it
                // as an error.
                throw e
            } catch (e: Throwable) {
                var errorMessage: String
                try {
                    // Describing the result can fail too, so the fallback text "Invalid result" is
                    // used instead.
                    errorMessage = result.describeResult()
                } catch (e: Throwable) {
                    if (e is CancellationException)
                        throw e
                    log(6, e)
                    errorMessage = "Invalid result"
                }
                // Built once, so both error reports below carry the same endpoint, method and
                // description.
                val reportedMessage = "$endpoint $method: $errorMessage"
                reportError(Exception(reportedMessage, e))

                // Only parsing failures are answered with an empty response, anything else propagates
                if (e !is ClassCastException &&
                    e !is NullPointerException &&
                    e !is JsonSyntaxException &&
                    e !is JSONException &&
                    e !is JSONRuntimeException
                ) throw e

                try {
                    withContext(mainDispatcher) {
                        // The fallback response has null data and the original status, so the
                        // caller learns the status while completion runs twice for one request.
                        completion(ApiResponse(null, result.status))
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    // A failure in the fallback completion is reported under the same message and
                    // then propagates out of the launched coroutine.
                    reportError(Exception(reportedMessage, e))
                    throw e
                }
            }
        }
    }

    companion object {
        fun closeIdleConnections() {
            // Launched on the process lifecycle scope, so the caller returns immediately and
            // eviction runs on the IO dispatcher.
            ProcessLifecycleOwner.get().lifecycleScope.launch(ioDispatcher) {
                closeIdleConnectionsSuspending()
            }
        }

        private fun createHttpClient(): OkHttpClient {
            // Derived from baseHttpClient, keeping its other settings; each phase gets 35 seconds
            // and the whole call is capped at one minute.
            return baseHttpClient.newBuilder()
                .connectTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .writeTimeout(35, TimeUnit.SECONDS)
                .callTimeout(1, TimeUnit.MINUTES)
                .build()
        }

        /**
         * The setter is private, so only initialize can swap the client.
         */
        var httpClient = createHttpClient()
            private set

        /** Builds a fresh client when a session starts, so no connection of an earlier session is reused. */
        fun initialize() {
            httpClient = createHttpClient()
        }

        suspend fun closeIdleConnectionsSuspending() {
            // evictAll closes only idle pooled connections; calls still in progress keep theirs.
            withDispatcher(ioDispatcher) { httpClient.connectionPool.evictAll() }
        }
    }
}
