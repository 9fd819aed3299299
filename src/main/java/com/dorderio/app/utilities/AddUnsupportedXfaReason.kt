/*
 * Sets the reason field of a JSON object to unsupported_xfa_pdf.
 */
package com.dorderio.app.utilities

import org.json.JSONObject

object AddUnsupportedXfaReason : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        it.put("reason", "unsupported_xfa_pdf")
    }
}
