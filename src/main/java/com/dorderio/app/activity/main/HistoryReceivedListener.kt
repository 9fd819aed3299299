/*
 * Passes the history object from a three-argument editor callback to ProcessHistoryListener; the
 * path array and id are ignored.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class HistoryReceivedListener(
    private val processHistory: ProcessHistoryListener
) : (JSONObject?, JSONArray?, String?) -> Unit {

    override fun invoke(p1: JSONObject?, p2: JSONArray?, p3: String?) {
        onHistoryReceived(p1, p2, p3)
    }

    private fun onHistoryReceived(joHistory: JSONObject?, jaPathInfo: JSONArray?, pathsId: String?) {
        // A null history throws here.
        processHistory.processHistory(joHistory!!)
    }

}
