/*
 * Fills a JSON object with every key from the optional data object, then reason and error when
 * present.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.toReportValue
import org.json.JSONObject

internal class StickerViewEditorActivityFeedbackFields(
    val joData: JSONObject?,
    val reason: String?,
    val error: String?
) : (JSONObject) -> Unit {

    override fun invoke(it: JSONObject) {
        putFeedbackFields(it)
    }

    fun putFeedbackFields(it: JSONObject) {
        // Runs first, so a data key named reason or error gets overwritten below.
        joData?.keys()?.forEach { k ->
            it.put(k, joData.get(k))
        }
        reason?.let { reason -> it.put("reason", reason) }
        error?.let { error -> it.put("error", error.toReportValue()) }
    }
}
