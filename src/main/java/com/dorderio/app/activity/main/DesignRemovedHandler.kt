/*
 * Reacts to a design being removed: sets the activity's designRemoved flag, refreshes project
 * state, and refetches the project unless the editor is already finishing.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class DesignRemovedHandler(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(obj: JSONObject?, array: JSONArray?, id: String?) {
        activity.designRemoved = true

        activity.refreshProjectState()

        if (!activity.finishingEditor) {
            activity.refetchProject(false, RefetchProjectAfterDesignRemoved(activity))
        }
    }
}
