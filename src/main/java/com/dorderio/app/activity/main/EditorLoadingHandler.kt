/*
 * Handles the editor's loading callback by only switching the activity into its loading state; the
 * JSON and iframe URL arguments are ignored.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

class EditorLoadingHandler(private val activity: EditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, otherJson: JSONArray?, editorIframeUrl: String?) = onEditorLoading(json, otherJson, editorIframeUrl)
    fun onEditorLoading(json: JSONObject?, otherJson: JSONArray?, editorIframeUrl: String?) {
        activity.setEditorLoading(true)
    }
}
