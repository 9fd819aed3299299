/*
 * Handles the intents that start or cancel a project save. A cancel intent sets the shared cancel
 * flag and hides the notification. A save intent shows an indeterminate notification and then, in
 * a coroutine on the service scope, sends each page in turn with PUT, checking for a cancel before
 * each one. When all pages are done, the service either sends the saved event and hides the
 * notification, or sends the failed event and shows a failure notification whose retry intent
 * carries only the pages that failed.
 */
package com.dorderio.app.network

import android.content.Context
import android.content.Intent
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.resString
import com.dorderio.core.util.launchCoroutine
import com.dorderio.core.util.newIntentForClass
import com.dorderio.pdf.R
import org.json.JSONArray

/**
 * Saves the editor's changes in the background: each changed page of the project goes to
 * business/projects/{id}/pages/{pageId}; "cmdEditorSaved" (or "cmdEditorSaveFailed", with the pages
 * not saved) tells the editor. A "CANCEL" intent drops the saves still queued.
 */
class EditorSaveService : NotificationService() {
    companion object {
        fun isRunning(): Boolean = EditorSaveService::class.java.name in runningServices

        fun createIntent(context: Context, projectId: String, pages: JSONArray): Intent =
            context.newIntentForClass<EditorSaveService>("argProjectId" to projectId, "argPages" to pages.toString())
    }

    override val progressHeading: String
        get() = resString(R.string.saving)

    override fun handleIntent(intent: Intent) {
        val projectId = intent.getStringExtra("argProjectId")
        val uri = "editorSave:$projectId"

        // When either the CANCEL extra is set or the project id is missing, no save starts. The
        // flag follows the extra, so an intent that only lacks the id clears it.
        if (intent.getBooleanExtra("CANCEL", false) || projectId == null) {
            shouldCancel = intent.getBooleanExtra("CANCEL", false)
            hideNotification(uri, true)
            return
        }

        val pages = JSONArray(intent.getStringExtra("argPages") ?: "[]")
        showProgressNotification(uri, resString(R.string.saving), indeterminate = true)

        scope.launchCoroutine {
            var cancelled = false
            // filterNot keeps the pages whose PUT did not succeed. Once a cancel is seen, the flag
            // stays true, so every later page is kept without a request. For example, with 3 pages
            // and a cancel after the first, pages 2 and 3 end up in the failed list unsent.
            val failed = (0 until pages.length()).map { pages.getJSONObject(it) }.filterNot { page ->
                cancelled = cancelled || isCancelRequestFor(uri)
                // The && stops the request from being made once a cancel has been seen.
                !cancelled && Dorderio.repository.execute<Any>(
                    "business/projects/$projectId/pages/${page.getLong("id")}",
                    page.toRequestBody(),
                    method = MethodType.PUT
                ).success
            }

            if (cancelled) {
                // The cancel already hid the notification; the queued saves are dropped.
            } else if (failed.isEmpty()) {
                Event("cmdEditorSaved", projectId).send()
                hideNotification(uri, true)
            } else {
                Event("cmdEditorSaveFailed", projectId, data = JSONArray(failed)).send()
                // The retry intent resends only the failed pages.
                showFailureNotification(
                    createIntent(this@EditorSaveService, projectId, JSONArray(failed)),
                    uri,
                    resString(R.string.something_went_wrong)
                )
            }
        }
    }
}
