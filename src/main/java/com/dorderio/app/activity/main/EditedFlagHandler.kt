/*
 * A callback that only sets the activity's designEdited flag and ignores the object, array and id
 * it receives.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

internal class EditedFlagHandler(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(obj: JSONObject?, array: JSONArray?, id: String?) {
        activity.designEdited = true
    }
}
