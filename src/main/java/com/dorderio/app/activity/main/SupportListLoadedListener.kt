/*
 * Stores the fetched supported list when the response carries data, then reapplies the list to the
 * editor activity in either case.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.Dorderio
import com.dorderio.app.network.ApiResponse
import org.json.JSONObject

class SupportListLoadedListener(val editorLoaded: EditorLoadedAction) {
    fun onSupportListLoaded(ok: ApiResponse<JSONObject>) {
        ok.data?.let { t -> Dorderio.updateSupportedList(t) }
        EdgelessEditorActivity.applySupportedList(editorLoaded.activity)
    }
}
