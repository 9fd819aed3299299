/*
 * Logs an editor exception using the first non-null of the JSON object, JSON array or iframe URL;
 * when all three are null, the logged text ends in null.
 */
package com.dorderio.app.activity.main


import org.json.JSONArray
import org.json.JSONObject
import com.dorderio.core.util.logError

object LogEditorException : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, otherJson: JSONArray?, editorIframeUrl: String?) = logEditorException(json, otherJson, editorIframeUrl)
    fun logEditorException(json: JSONObject?, otherJson: JSONArray?, editorIframeUrl: String?) {
        logError("Editor exception: " + (json ?: otherJson ?: editorIframeUrl))
    }
}
