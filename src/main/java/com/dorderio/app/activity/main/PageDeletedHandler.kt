/*
 * Updates the open document after the editor reports a page deletion. It counts one pending upload
 * as finished, refreshes the page count and removes the page whose id matches design_id. If the
 * page-order pull-out is still showing, it is then reopened.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.Screen

import org.json.JSONArray
import org.json.JSONObject

class PageDeletedHandler(private val activity: EdgelessEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(json: JSONObject?, otherJson: JSONArray?, editorIframeUrl: String?) = onPageDeleted(json, otherJson, editorIframeUrl)
    fun onPageDeleted(json: JSONObject?, otherJson: JSONArray?, editorIframeUrl: String?) {
        val pageId = json?.optString("design_id")

        activity.document?.let { document ->
            document.pendingUploads--
            activity.refreshPageCount()
            // Ids are compared as strings. A null id or no match leaves the pages unchanged and
            // only defers the pull-out refresh until the activity is idle.
            document.pages.withIndex().indexOfFirst { it.value.id.toString() == pageId }.let { i ->
                if (pageId == null || i <= -1) {
                    activity.runWhenIdle {
                        activity.runOnEditor {
                            // Re-check, as the screen may have changed before this runs
                            if (activity.currentEditor()?.screen == Screen.PULL_OUT_PAGE_ORDER)
                                activity.reopenPullOut()
                        }
                    }
                } else {
                    document.pages.removeAt(i)
                    activity.runOnEditor {
                        // Re-check, as the screen may have changed before this runs
                        if (activity.currentEditor()?.screen == Screen.PULL_OUT_PAGE_ORDER)
                            activity.reopenPullOut()
                    }
                }
            }
        }
    }
}
