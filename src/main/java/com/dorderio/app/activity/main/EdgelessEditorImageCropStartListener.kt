package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class EdgelessEditorImageCropStartListener(
    private val showCropControls: EdgelessEditorShowCropControls
) : (JSONObject?, JSONArray?, String?) -> Unit {
    /**
     * Starts cropping the element whose id the editor sent.
     */
    override fun invoke(joParams: JSONObject?, jsArray: JSONArray?, raw: String?) {
        // The editor must send params with an id; a null object throws here, and a missing key
        // makes getString throw.
        val id = joParams!!.getString("id")
        showCropControls(id)
    }

}
