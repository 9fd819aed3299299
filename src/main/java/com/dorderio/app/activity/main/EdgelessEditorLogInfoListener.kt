package com.dorderio.app.activity.main

import com.dorderio.core.logging.Logger
import org.json.JSONArray
import org.json.JSONObject

object EdgelessEditorLogInfoListener : (JSONObject?, JSONArray?, String?) -> Unit {
    /**
     * Writes the log info sent by the editor to the debug log.
     */
    override fun invoke(joParams: JSONObject?, jsArray: JSONArray?, raw: String?) {
        // All three arguments are logged as they are, nulls included, so any payload shape shows
        // up.
        Logger.d("editor.get.log_info: $joParams, $jsArray, $raw")
    }


}
