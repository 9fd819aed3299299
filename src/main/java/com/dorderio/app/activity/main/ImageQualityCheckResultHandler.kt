/*
 * During a running check, records one image's quality result and removes that image from the
 * pending set. Once nothing is pending, it reports whether every recorded result is acceptable.
 * Outside a check, it stops checking and logs an error.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.jsonString
import com.dorderio.core.util.logError
import org.json.JSONArray
import org.json.JSONObject

internal class ImageQualityCheckResultHandler(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(obj: JSONObject?, array: JSONArray?, id: String?) {
        if (activity.imageQualityCheckInProgress) {
            obj?.jsonString("id")?.let { imageId ->
                activity.imagesPendingQualityCheck -= imageId
                // A missing isAcceptable field counts as acceptable.
                activity.imageQualityResults[imageId] = obj.optBoolean("isAcceptable", true)
            }

            // This check also runs when no id arrived, so a pending set that is already empty
            // reports again.
            if (activity.imagesPendingQualityCheck.isEmpty())
                activity.onImageQualityChecked(activity.imageQualityResults.all { it.value })
        } else {
            activity.stopImageQualityCheck()
            logError(Exception("Received design.image.checkQuality.start outside image quality check"))
        }
    }
}
