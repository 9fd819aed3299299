package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class EdgelessEditorBackgroundCropStartListener(
    private val showCropControls: EdgelessEditorShowCropControls
) : (JSONObject?, JSONArray?, String?) -> Unit {
    /**
     * Starts cropping the element whose id the editor sent.
     */
    override fun invoke(joParams: JSONObject?, jsArray: JSONArray?, raw: String?) {
        // A null params object or a missing id key throws instead of starting a crop.
        val id = joParams!!.getString("id")
        showCropControls(id)
    }

}
