package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class EdgelessEditorSelectionSyncListener(
    private val activity: EdgelessEditorActivity
) : (JSONObject?, JSONArray?, String?) -> Unit {
    /**
     * Keeps the selection in sync with the editor while the editor fragment is shown.
     */
    override fun invoke(joParams: JSONObject?, jsArray: JSONArray?, raw: String?) {
        if (activity.editorFragment != null) {
            // optString with a null fallback gives null when the id is missing, so the selection
            // then stays unchanged.
            val id = joParams?.optString("id", null)
            if (id != null) activity.updateSelection(id)
        }
    }

}
