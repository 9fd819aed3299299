package com.dorderio.app.network

import java.io.IOException
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import org.json.JSONArray
import org.json.JSONObject

/** The status of a call that got no HTTP answer at all. */
const val NO_CONNECTION = 0

/** Whether [code] tells that no HTTP answer came back. */
fun isConnectionError(code: Int): Boolean = code <= NO_CONNECTION

val Int.isNoConnection: Boolean get() = isConnectionError(this)

fun isNetworkError(code: Int): Boolean = isConnectionError(code)

/** The session is missing or no longer accepted: the user has to sign in again. */
fun Int.isUnauthorised(): Boolean = this == HttpURLConnection.HTTP_UNAUTHORIZED || this == HttpURLConnection.HTTP_FORBIDDEN

/** The status a failed connection stands for: a timeout, or no answer at all. */
fun responseCodeOf(e: IOException): Int =
    if (e is SocketTimeoutException || e is InterruptedIOException) HttpURLConnection.HTTP_CLIENT_TIMEOUT else NO_CONNECTION

/** A call that failed with [code] may work when tried again: no answer, a timeout or a server error. */
fun isRetryableCode(code: Int): Boolean =
    isConnectionError(code) || code == HttpURLConnection.HTTP_CLIENT_TIMEOUT || code >= HttpURLConnection.HTTP_INTERNAL_ERROR

/**
 * The message of an error body: its "message", else its "error" (a text or an object with a
 * message), else the first of its "errors", else the body itself.
 */
fun JSONObject?.parseErrorMessage(): String {
    if (this == null) return ""
    optString("message").takeIf { it.isNotEmpty() }?.let { return it }
    when (val error = opt("error")) {
        is String -> if (error.isNotEmpty()) return error
        is JSONObject -> return error.parseErrorMessage()
    }
    when (val errors = opt("errors")) {
        is JSONArray -> if (errors.length() > 0) return (errors.opt(0) as? JSONObject)?.parseErrorMessage() ?: errors.opt(0).toString()
        is JSONObject -> errors.keys().asSequence().firstOrNull()?.let { key ->
            return "$key: " + ((errors.opt(key) as? JSONArray)?.opt(0) ?: errors.opt(key))
        }
    }
    return toString()
}

/** A response body as text for logs and reports. */
fun describeResponse(body: Any?): String = when (body) {
    null -> "(no body)"
    is JSONObject -> body.toString()
    is JSONArray -> body.toString()
    else -> body.toString()
}

fun responseJson(body: Any?): String = describeResponse(body)

/** The body as it is written to a log or an error report. */
fun Any?.toLogString(): String = describeResponse(this)

fun resultToString(body: Any?): String = describeResponse(body)

fun formatResponseBody(body: Any?): String = describeResponse(body)

fun bodySummary(body: Any?): String = describeResponse(body)

/** A text as it goes into a log line or report: "null" for none, cut after [LOGGABLE_LENGTH] characters. */
fun loggable(text: String?): String =
    if (text == null) "null" else if (text.length <= LOGGABLE_LENGTH) text else text.take(LOGGABLE_LENGTH) + "…"

const val LOGGABLE_LENGTH = 1000
