package com.dorderio.app.network

import org.json.JSONObject

/**
 * The outcome of one call to the backend: the parsed body ([data]: a JSONObject, a JSONArray, the
 * raw text, or null) and the HTTP status ([status]; [NO_CONNECTION] when no answer came back).
 *
 * The callers name the same two values in several ways (result/body/json/anything for the body,
 * code/statusCode/responseCode/requestCode for the status), so each name reads the one value.
 */
open class ApiResponse<out T>(val data: T?, val status: Int, val timedOut: Boolean = false) {

    val result: T? get() = data
    val body: T? get() = data
    val json: T? get() = data
    val anything: T? get() = data
    val dataString: String? get() = data?.toString()

    val code: Int get() = status
    val statusCode: Int get() = status
    val responseCode: Int get() = status
    val requestCode: Int get() = status
    val id: Int get() = status

    /** A 2xx status. */
    val isSuccessful: Boolean get() = status in 200..299
    val isError: Boolean get() = !isSuccessful
    /** Whether the data was read from the app's cache; the responses of this build all come from the server. */
    val fromCache: Boolean get() = false
    val ok: Boolean get() = isSuccessful
    val success: Boolean get() = isSuccessful

    /** No HTTP answer came back (no connection, a timeout or a refused socket). */
    val isConnectionError: Boolean get() = timedOut || isConnectionError(status)
    val isNetworkError: Boolean get() = isConnectionError
    val connectionError: Boolean get() = isConnectionError

    /** The error message the body carries, if any. */
    val message: String get() = (data as? JSONObject).parseErrorMessage()

    fun describeResult(): String = "$status - ${describeResponse(data)}"

    override fun toString(): String = describeResult()
}

typealias RepositoryResult<T> = ApiResponse<T>

fun <T> RepositoryResult(anything: T?, statusCode: Int): ApiResponse<T> = ApiResponse(anything, statusCode)

