/*
 * Writes a reason and, when present, an error's text into a supplied JSON object.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.errorText
import com.dorderio.core.util.toJsonValue
import org.json.JSONObject

internal class ContactErrorDetails(private val reason: String, private val error: Throwable?) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        json.apply {
            put("reason", reason)
            // Without a throwable, no error key is written at all.
            error?.let { put("error", it.errorText().toJsonValue()) }
        }
    }
}
