/*
 * Logs the call to Analytics, runs it through performRequest and wraps the body in an ApiResponse
 * via buildApiResponse. A null or empty body gives null data and error logs. Otherwise
 * grabRedirectUrl returns the URL of the response's request, and without it the body is parsed as
 * JSON.
 */
package com.dorderio.app.network

import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.ErrorReporter
import java.util.concurrent.CancellationException
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

suspend fun ApiImpl.executeResponse(
    env: String?,
    endpoint: String,
    method: MethodType,
    params: RequestBody?,
    cookies: ((builder: okhttp3.Request.Builder) -> String)?,
    doNotAppendCredentials: Boolean,
    parseErrorResponse: Boolean,
    ignore403: Boolean,
    doubleTimeouts: Boolean,
    grabRedirectUrl: Boolean
): ApiResponse<Any> {
    Analytics.log("$env$endpoint $method", "#26A69A")

    val (sourceStr, response) = performRequest(
        params, method, env, endpoint, cookies, doNotAppendCredentials, parseErrorResponse, ignore403, doubleTimeouts
    )

    return if (sourceStr == null) {
        ErrorReporter.log("new api - OkHTTP Response unsuccessful or empty: $endpoint $method")
        ErrorReporter.log("new api - status code: ${response.code} : $endpoint $method")
        buildApiResponse(null, method, env, endpoint, response)
    } else if (sourceStr.isEmpty()) {
        ErrorReporter.log("No content in response for: $endpoint $method")
        buildApiResponse(null, method, env, endpoint, response)
    } else if (grabRedirectUrl) {
        buildApiResponse(response.request.url, method, env, endpoint, response)
    } else {
        val data = sourceStr.let {
            try {
                (JSONTokener(it).nextValue()).let { jsonObject ->
                    when (jsonObject) {
                        is JSONObject,
                        is JSONArray -> jsonObject
                        else -> it
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                null
            }
        }

        buildApiResponse(data, method, env, endpoint, response)
    }
}
