/*
 * Builds the upload callback for a report's editor log, which passes each state change to
 * uploadFeedbackFile under the label "editorLog", along with the report data, ticket and support
 * type that were bound when it was created.
 */
package com.dorderio.app.utilities

import android.content.Context
import org.json.JSONObject

/**
 * Captures the report context once, so the uploader only supplies the state, URL, an unread third
 * string and the fallback flag.
 */
private class SubmitFeedbackEditorLog(
    private val joData: JSONObject,
    private val applicationContext: Context,
    private val ticketId: String,
    private val joParams: JSONObject,
    private val type: Support,
    private val sendFallbackToPremium: Boolean
) : Function4<FileUpload, String, String, Boolean, Unit> {
    /**
     * State, url and fallback are passed on unchanged; the URL goes through no hiding step here.
     */
    override operator fun invoke(state: FileUpload, url: String, unused: String, fallback: Boolean) {
        uploadFeedbackFile(
            joData,
            applicationContext,
            ticketId,
            joParams,
            type,
            sendFallbackToPremium,
            state,
            url,
            fallback,
            "editorLog"
        )
    }
}

/** The callback of a report's upload of this file, for ticket [ticketId] (none: the report went by e-mail). */
internal fun uploadEditorLog(
    joData: JSONObject, applicationContext: Context, ticketId: String?, joParams: JSONObject, type: Support, sendFallbackToPremium: Boolean
): (FileUpload, String, String, Boolean) -> Unit =
    SubmitFeedbackEditorLog(joData, applicationContext, ticketId.orEmpty(), joParams, type, sendFallbackToPremium)
