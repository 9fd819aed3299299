/*
 * Forwards the array from an editor callback as a cmdProcessShapes event; the object and id are
 * ignored.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

import org.json.JSONArray
import org.json.JSONObject

internal object ProcessShapesListener : (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        sendProcessShapesCommand(p1, p2, p3)
    }

    private fun sendProcessShapesCommand(jo: JSONObject?, ja: JSONArray?, id: String?) {
        // A null array sends nothing.
        if (ja == null) return

        Event("cmdProcessShapes", ja).send(0)
    }

}
