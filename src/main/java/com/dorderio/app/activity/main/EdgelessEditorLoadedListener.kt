package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class EdgelessEditorLoadedListener(
    private val activity: EdgelessEditorActivity
) : (JSONObject?, JSONArray?, String?) -> Unit {
    /**
     * Updates the activity state once the editor reports that it has loaded.
     */
    override fun invoke(joParams: JSONObject?, jsArray: JSONArray?, raw: String?) {
        activity.isInteractive = true
        activity.isBusy = true
        activity.isReady = true
        // The open count rises only when page info exists; all three flags are set before
        // onPagesReady and refreshMenu run.
        if (activity.pageInfo != null) activity.pageInfo!!.openCount++
        activity.onPagesReady()
        activity.refreshMenu()
    }
}
