/*
 * Turns one item of the batch response array into a result for the matching call. The call is
 * taken from the shared counter, so items must arrive in call order, one per call. The body is
 * parsed only for 2xx statuses unless parseErrorResponse is set.
 */
package com.dorderio.app.network

import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.reportException
import com.dorderio.core.util.stringOrNull
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

internal class BatchResponseParser(
    private val calls: List<Triple<String, MethodType, Any?>>,
    private val index: Ref.IntRef,
    private val parseErrorResponse: Boolean,
    private val scope: CoroutineScope
) : (JSONObject) -> RepositoryResult<Any?> {
    override fun invoke(joResponse: JSONObject): RepositoryResult<Any?> {
        val status = joResponse.getInt("status")
        // Each invocation consumes one call, even when the body is skipped.
        val call = calls[index.element++]
        val (uri, methodType) = call

        var result: Any? = null

        // For example, a 404 with parseErrorResponse off gives a null result that keeps status
        // 404.
        if (parseErrorResponse || status in 200..299) {
            joResponse.stringOrNull("body")?.let { body ->
                val parsedBody = try {
                    // Bodies that are neither a JSON object nor a JSON array are kept as the raw string
                    Result.success(JSONTokener(body).nextValue().let { if (it is JSONObject || it is JSONArray) it else body })
                } catch (e: CancellationException) {
                    // Rethrown so that coroutine cancellation is not reported as a parse failure.
                    throw e
                } catch (t: Throwable) {
                    Result.failure(t)
                }

                // If parsing fails, the error is reported with the call's path and method, and the
                // result stays null.
                parsedBody.exceptionOrNull()?.let { ex ->
                    val message = try {
                        bodySummary(body)
                    } catch (t: Throwable) {
                        if (t is CancellationException) throw t
                        logThrowable(6, t)
                        "Invalid result"
                    }
                    reportException(Exception("$uri $methodType: $message", ex))
                }
                ?: run {
                    result = parsedBody.getOrNull()
                }
            }
        }

        return RepositoryResult(result, status)
    }
}
