/*
 * Hands the history object to ProcessHistoryListener and then sends a cmdRequestLayers event with
 * argument 300; the path array and id are not read.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

import org.json.JSONArray
import org.json.JSONObject

internal class HistoryRequestLayersAgainListener(
    private val processHistory: ProcessHistoryListener
) : (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        onHistoryReceivedAndRequestLayersAgain(p1, p2, p3)
    }

    private fun onHistoryReceivedAndRequestLayersAgain(joHistory: JSONObject?, jaPathInfo: JSONArray?, pathsId: String?) {
        // This runs before the event, and a null history throws here.
        processHistory.processHistory(joHistory!!)

        Event("cmdRequestLayers").send(300)
    }

}
