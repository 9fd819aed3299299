/*
 * Reports a successful page save by calling onPageSaved with true and ignoring the callback's
 * payload. SaveFailedListener passes false to the same kind of callback.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class SaveSucceededListener(
    private val onPageSaved: (Boolean) -> Unit
) : (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        handleSaveSucceeded(p1, p2, p3)
    }

    private fun handleSaveSucceeded(jo: JSONObject?, ja: JSONArray?, id: String?) {
        onPageSaved(true)
    }

}
