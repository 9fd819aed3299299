/*
 * Writes the received object, array and id into one info log line prefixed with
 * editor.get.log_info.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.logInfo
import org.json.JSONArray
import org.json.JSONObject

internal object LogInfoHandler : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(obj: JSONObject?, array: JSONArray?, id: String?) {
        logInfo("editor.get.log_info: $obj, $array, $id")
    }
}
