/*
 * Hands the history object to ProcessHistoryListener, then sends a cmdRequestLayers event with
 * argument 300, the same steps HistoryRequestLayersAgainListener takes.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

import org.json.JSONArray
import org.json.JSONObject

internal class HistoryRequestLayersListener(
    private val processHistory: ProcessHistoryListener
) : (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        onHistoryReceivedAndRequestLayers(p1, p2, p3)
    }

    private fun onHistoryReceivedAndRequestLayers(joHistory: JSONObject?, jaPathInfo: JSONArray?, pathsId: String?) {
        // A null history throws here, before any event is sent.
        processHistory.processHistory(joHistory!!)

        Event("cmdRequestLayers").send(300)
    }

}
