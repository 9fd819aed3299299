package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class EdgelessEditorElementSelectedListener(
    private val onSelectedOrDoubleTappedElement: (Boolean, JSONArray) -> Unit
) : (JSONObject?, JSONArray?, String?) -> Unit {
    /**
     * Passes the selected elements sent by the editor on as a plain selection.
     */
    override fun invoke(joParams: JSONObject?, jsArray: JSONArray?, raw: String?) {
        // A missing array is ignored; false marks the elements as a plain selection rather than a
        // double tap.
        jsArray?.let { onSelectedOrDoubleTappedElement(false, jsArray) }
    }

}
