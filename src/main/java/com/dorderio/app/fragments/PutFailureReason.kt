/*
 * Adds a "reason" key to a JSON object, chosen by a case-sensitive check of the status message for
 * the quoted designer name.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ConversionStatus
import org.json.JSONObject

class PutFailureReason(private val status: ConversionStatus) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) = putFailureReason(json)

    fun putFailureReason(json: JSONObject) {
        json.put("reason", if (status.message().contains("Adobe LiveCycle Forms Designer")) "unsupported_xfa_pdf" else "android_error")
    }
}
