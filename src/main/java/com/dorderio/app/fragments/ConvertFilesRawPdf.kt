/*
 * Finds the stored PDF project whose pdfUrl matches a given URL. It reads a JSON array saved in
 * user preferences and parses it with Gson through a chain of fallbacks. It then converts the
 * entries with mapPdfProjects and returns the first match. Each catch rethrows
 * CancellationException instead of reporting it.
 */
package com.dorderio.app.fragments

import com.dorderio.app.ExceptionLogger
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.core.base.gson
import com.dorderio.core.base.lenientGson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toJsonString
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException

suspend fun ConvertFiles.getRawPdf(url: String): Project? {
    val prefs = getUserPreferences()
    val type = object : TypeToken<List<String>>() {}.type
    // When the key is absent, the default "[]" is parsed, which gives an empty list.
    val json = prefs.getString("prefsKeyPdfUrls", "[]")!!
    val data = try {
        gson().fromJson<List<Any?>>(
            json,
            type
        )
    } catch (e: Throwable) {
        // Cancellation has to propagate so the calling coroutine stops, because catching it here
        // would turn it into a null result.
        if (e is CancellationException)
            throw e
        else if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
            ExceptionLogger.logException("Duplicate JSON key, falling back to remove duplicates and retry", e)

            // Parse loosely, then serialize again and retry with the expected type
            try {
                gson().fromJson<Map<String, Any>>(
                    json,
                    object : TypeToken<Map<String, Any>>() {}.type
                )?.toJsonString()?.let { lenientGson.fromJson<List<Any?>>(it, type) }
            } catch (retryError: Throwable) {
                if (retryError is CancellationException)
                    throw retryError
                else {
                    // A failed retry is reported together with the stored JSON and also yields
                    // null.
                    ErrorReporter.report(
                        Exception("$type cannot be deserialized from $json", retryError)
                    )

                    null
                }
            }
        } else {
            ErrorReporter.report(
                Exception("$type cannot be deserialized from $json", e)
            )

            null
        }
    } ?: try {
        // When parsing the stored JSON yields null, the same parse-and-recover sequence runs on
        // the literal "[]", so an unreadable preference ends as an empty list.
        gson().fromJson<List<Any?>>(
            "[]",
            type
        )
    } catch (e: Throwable) {
        if (e is CancellationException)
            throw e
        else if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
            ExceptionLogger.logException("Duplicate JSON key, falling back to remove duplicates and retry", e)

            try {
                gson().fromJson<Map<String, Any>>(
                    "[]",
                    object : TypeToken<Map<String, Any>>() {}.type
                )?.toJsonString()?.let { lenientGson.fromJson<List<Any?>>(it, type) }
            } catch (retryError: Throwable) {
                if (retryError is CancellationException)
                    throw retryError
                else {
                    ErrorReporter.report(
                        Exception("$type cannot be deserialized from []", retryError)
                    )

                    null
                }
            }
        } else {
            ErrorReporter.report(
                Exception("$type cannot be deserialized from []", e)
            )

            null
        }
    }!!

    // A null project gives a null pdfUrl, which never equals the non-null url, so it is passed
    // over. If nothing matches or the list is empty, the result is null.
    return data.asSequence().mapPdfProjects(prefs).firstOrNull { it?.pdfUrl == url }
}
