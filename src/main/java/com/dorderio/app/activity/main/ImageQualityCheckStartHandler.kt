/*
 * During a running check, adds the image named by the received id to the pending set. Outside a
 * check, it stops checking and logs an error.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.jsonString
import com.dorderio.core.util.logError
import org.json.JSONArray
import org.json.JSONObject

internal class ImageQualityCheckStartHandler(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(obj: JSONObject?, array: JSONArray?, id: String?) {
        if (activity.imageQualityCheckInProgress) {
            obj?.jsonString("id")?.let { imageId ->
                if (activity.imagesPendingQualityCheck.isEmpty())
                    activity.imageQualityResults.clear()

                activity.imagesPendingQualityCheck += imageId
            }

            // The flag is set before the activity is notified, and that call passes no result
            // argument.
            activity.imageQualityCheckStarted = true
            activity.onImageQualityChecked()
        } else {
            activity.stopImageQualityCheck()
            logError(Exception("Received design.image.checkQuality.start outside image quality check"))
        }
    }
}
