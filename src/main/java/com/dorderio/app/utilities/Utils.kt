package com.dorderio.app.utilities

import com.dorderio.app.Dorderio
import android.text.Spanned
import com.dorderio.core.util.logDebug
import io.sentry.IScope
import org.json.JSONObject

/** The scope of the crash reports, set when Sentry asks: it names the signed-in user. */
fun onSentryCallback(scope: IScope) = Dorderio.onEvent(scope)

/**
 * The address field's filter ([setupUrlInput]): what is typed or set becomes lower case with only letters, digits,
 * hyphens and dots kept.
 */
fun filterInput(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
    val part = source.subSequence(start, end).toString()
    val clean = part.lowercase().filter { it.isLetterOrDigit() || it == '-' || it == '.' }
    return if (clean == part) null else clean
}

/** The tags OneSignal holds for this device, asked for when OneSignal is set up, go to the log. */
fun onOneSignalResponse(json: JSONObject?) = logDebug("OneSignal tags: $json")
