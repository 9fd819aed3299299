/*
 * Puts the stored reason under the reason key, replacing any previous value.
 */
package com.dorderio.app.utilities

import org.json.JSONObject

private class SuggestContactReason(private val reason: String) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        json.put("reason", reason)
    }
}
