package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class EdgelessEditorElementDoubleTappedListener(
    private val onSelectedOrDoubleTappedElement: (Boolean, JSONArray) -> Unit
) : (JSONObject?, JSONArray?, String?) -> Unit {
    /**
     * Passes the elements sent by the editor on as a double tap.
     */
    override fun invoke(joParams: JSONObject?, jsArray: JSONArray?, raw: String?) {
        // A missing array is ignored; true marks the elements as double-tapped rather than just
        // selected.
        jsArray?.let { onSelectedOrDoubleTappedElement(true, jsArray) }
    }

}
