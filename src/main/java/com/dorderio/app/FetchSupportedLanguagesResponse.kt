/*
 * Turns the downloaded languages array into a set of strings, stores it in preferences and passes
 * the callback either the requested language or "en_us". A duplicate-key parse error is retried by
 * round-tripping through a generic object; any other failure is reported and yields null. When no
 * set results, a can't-sign-in dialog appears unless the user must go online first.
 */
package com.dorderio.app

import android.view.View
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.userNeedsToGoOnline
import com.dorderio.core.base.gson
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.putNullableStringSet
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toJsonString
import com.google.gson.JsonSyntaxException
import org.json.JSONArray
import java.util.Locale
import java.util.concurrent.CancellationException

internal suspend inline fun SignIn.fetchSupportedLanguagesResponse(
    response: ApiResponse<JSONArray>,
    email: String,
    crossinline callback: (String, String) -> Unit,
    languageCode: String,
    countryCode: String
) {
    // Hides the progress indicator shown by the caller before any branch, so it is cleared on
    // success and failure alike.
    hostActivity.setProgressVisibility(View.GONE)
    // Becomes true only after the callback runs; every other path falls through to the dialog
    // check.
    var handled = false
    val array = response.result

    if (array != null) {
        val typeToken = StringSetTypeToken()
        val tokenString = array.toString()
        val languages = try {
            gson.fromJson<Set<String>?>(tokenString, typeToken.type)
        } catch (e: Throwable) {
            // Coroutine cancellation is rethrown rather than reported as a parse failure.
            if (e is CancellationException)
                throw e
            if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
                ExceptionLogger.logException("Duplicate JSON key, falling back to remove duplicates and retry", e)
                try {
                    // Convert to [Any]
                    val tokenObjects = gson.fromJson<Any?>(tokenString, ObjectTypeToken().type)

                    // And back to a JSON string to remove duplicates
                    tokenObjects?.toJsonString()?.let {
                        // Back to [Set] again
                        gson.fromJson<Set<String>?>(it, typeToken.type)
                    }
                } catch (e: Throwable) {
                    if (e is CancellationException)
                        throw e
                    ErrorReporter.report(Exception("${typeToken.type} cannot be deserialized from $tokenString", e))
                    null
                }
            } else {
                ErrorReporter.report(Exception("${typeToken.type} cannot be deserialized from $tokenString", e))
                null
            }
        }

        if (languages != null) {
            getDefaultPreferences().putNullableStringSet("prefsKeySupportedLanguages", languages)

            callback(
                languages.any { it.equals(languageCode, true) }.let {
                    if (it)
                        languageCode
                    else
                        "en_us"
                },
                countryCode.ifEmpty { Locale.US.country }
            )
            handled = true
        }
    }

    if (!handled) {
        if (!hostActivity.userNeedsToGoOnline())
            showCantSignInDialog(
                "languages_list",
                response.status.toString(),
                email
            )
    }
}
