/*
 * During a running check, replaces all stored image quality results with the batch from the
 * received array and reports whether every result is acceptable. Outside a check, it stops
 * checking and logs an error.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logError
import org.json.JSONArray
import org.json.JSONObject

internal class PrintingImagesQualityCheckedHandler(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(obj: JSONObject?, array: JSONArray?, id: String?) {
        if (activity.imageQualityCheckInProgress) {
            logDebug("editor.printing.imagesQualityChecked: $array")
            activity.imageQualityResults.clear()

            // Entries that are not objects are skipped, and for duplicate ids the last value wins.
            // An empty array reports true, because all() is true on an empty map.
            activity.imageQualityResults += (0 until array!!.length()).mapNotNull { array.optJSONObject(it) }.associate {
                it.getString("id") to it.getBoolean("isAcceptable")
            }

            activity.onImageQualityChecked(activity.imageQualityResults.all { it.value })
        } else {
            activity.stopImageQualityCheck()
            logError(Exception("Received editor.printing.imagesQualityChecked outside image quality check"))
        }
    }
}
