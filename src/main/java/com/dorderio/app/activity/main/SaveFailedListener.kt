/*
 * Reports a failed page save by calling onPageSaved with false and ignoring the callback's
 * payload. SaveSucceededListener passes true to the same kind of callback.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class SaveFailedListener(
    private val onPageSaved: (Boolean) -> Unit
) : (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        handleSaveFailed(p1, p2, p3)
    }

    private fun handleSaveFailed(jo: JSONObject?, ja: JSONArray?, id: String?) {
        onPageSaved(false)
    }

}
