/*
 * Opens the "url" value from the editor's parameters with openUrl; a message without parameters is
 * ignored.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.openUrl
import org.json.JSONArray
import org.json.JSONObject

class EdgelessEditorOpenUrlListener(
    private val activity: EdgelessEditorActivity
) : (JSONObject?, JSONArray?, String?) -> Unit {
    /**
     * Opens a link requested by the editor.
     */
    override fun invoke(joParams: JSONObject?, jsArray: JSONArray?, raw: String?) {
        if (joParams != null)
            // org.json's getString throws JSONException when "url" is missing.
            openUrl(activity, joParams.getString("url"))
    }

}
