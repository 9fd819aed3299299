/*
 * Reacts to an editor action by putting the editor into its loading state, counting one more
 * pending upload on the open document and refreshing the page count. If the page-order pull-out is
 * showing, it is reopened once the activity is idle.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.Screen

import org.json.JSONArray
import org.json.JSONObject

class EditorActionHandler(private val activity: EdgelessEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, otherJson: JSONArray?, editorIframeUrl: String?) = onEditorAction(json, otherJson, editorIframeUrl)
    fun onEditorAction(json: JSONObject?, otherJson: JSONArray?, editorIframeUrl: String?) {
        activity.setEditorLoading(true)

        activity.document?.let { activity.document!!.pendingUploads++ }
        activity.refreshPageCount()
        activity.runOnEditor()

        if (activity.currentEditor()?.screen == Screen.PULL_OUT_PAGE_ORDER)
            // The screen is checked again inside the idle callback because it may have changed
            // before the callback runs.
            activity.runWhenIdle { if (activity.currentEditor()?.screen == Screen.PULL_OUT_PAGE_ORDER) activity.reopenPullOut() }
    }
}
