/*
 * Sends a feedback report for a request, with an optional attached file, and adds the project id,
 * design id, reason and a sanitized error stack trace to the payload.
 */
package com.dorderio.app.activity.main

import android.util.Log

import com.dorderio.app.utilities.Support



import java.io.File

class FeedbackReportHandler(
    private val request: FeedbackRequest,
    private val designId: Any?
) : (File?) -> Unit {
    override fun invoke(file: File?) = sendFeedbackReport(file)
    fun sendFeedbackReport(file: File?) {
        // A reason of bad_pdf is filed as unhappy feedback; any other reason, including null, is
        // filed as a live bug.
        AppHelpers.sendFeedback(request.activity, if (request.reason == "bad_pdf") Support.UNHAPPY else Support.LIVE_BUG, true, file) {
            it.put("project_id", request.activity.projectId)
            it.put("design_id", designId)
            request.reason?.let { reason -> it.put("reason", reason) }
            request.error?.let { error ->
                it.put("error", StringHelpers.sanitize(Log.getStackTraceString(error)))
            }
        }
    }
}
