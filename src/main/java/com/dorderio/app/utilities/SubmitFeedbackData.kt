/*
 * Builds a feedback payload in joData and sends it either to a support ticket or by email. It adds
 * the sender addresses, starts an upload through uploadFileToS3Defaults for each screenshot, log
 * and crashed project file that exists on disk, and stores each upload's return value under its
 * own key. Every upload is also given a success callback built from the same joData, context,
 * ticket id, params and type. It then records services that timed out in this call or recently.
 * Last, the status code of the response `it` and ticketId decide which sender gets the finished
 * payload.
 */
package com.dorderio.app.utilities

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.RequestSession
import com.dorderio.app.model.Project
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getLong
import com.dorderio.core.util.reportException
import org.json.JSONObject
import java.io.File

internal fun submitFeedbackData(
    joData: JSONObject,
    email: String,
    userEmail: String?,
    screenshot: File?,
    scope: LifecycleCoroutineScope,
    logsFileType: String,
    folder: String,
    log: File?,
    recent: File,
    older: File,
    crashedPdf: Project?,
    externalTimeout: Boolean,
    externalPingUrl: String,
    internalTimeout: Boolean,
    internalPingUrl: String,
    weBrandTimeout: Boolean,
    cloudFrontTimeout: Boolean,
    s3Timeout: Boolean,
    it: ApiResponse<JSONObject>,
    applicationContext: Context,
    joParams: JSONObject,
    type: Support,
    subject: String,
    comment: String,
    sendFallbackToPremium: Boolean,
    ticketId: String?
) {
    joData.put("email", email)

    // If userEmail is null while email is not, the two differ and null is put; org.json treats a
    // null put as removing the key, so account_email stays absent.
    if (email != userEmail)
        joData.put("account_email", userEmail)

    if (screenshot?.exists() == true) {
        joData.put(
            "screenshot", uploadFileToS3Defaults(
                scope,
                screenshot,
                logsFileType,
                folder,
                deviceSpecific = false,
                onSuccess = uploadScreenshot(
                    joData, applicationContext, ticketId, joParams, type, sendFallbackToPremium
                )
            )
        )
    }

    if (log?.exists() == true) {
        joData.put(
            "editorLog", uploadFileToS3Defaults(
                scope,
                log,
                logsFileType,
                folder,
                deviceSpecific = false,
                onSuccess = uploadEditorLog(
                    joData, applicationContext, ticketId, joParams, type, sendFallbackToPremium
                )
            )
        )
    }

    // The rolling logs are uploaded from the copy returned by copyToTempFile rather than the live
    // file. The screenshot and editor log are passed directly.
    if (recent.exists()) {
        joData.put(
            "rollingLogRecent", uploadFileToS3Defaults(
                scope,
                recent.copyToTempFile(),
                logsFileType,
                folder,
                deviceSpecific = false,
                onSuccess = uploadRollingLogRecent(
                    joData, applicationContext, ticketId, joParams, type, sendFallbackToPremium
                )
            )
        )
    }

    if (older.exists()) {
        joData.put(
            "rollingLogOlder", uploadFileToS3Defaults(
                scope,
                older.copyToTempFile(),
                logsFileType,
                folder,
                deviceSpecific = false,
                onSuccess = uploadRollingLogOlder(
                    joData, applicationContext, ticketId, joParams, type, sendFallbackToPremium
                )
            )
        )
    }

    // The has check skips the upload when crashed_pdf is already present in joData.
    if (crashedPdf != null && !joData.has("crashed_pdf") && File(crashedPdf.localFilePath()).exists()) {
        // getString throws JSONException when project_consent is missing, so joData must contain
        // that key before any crashed project file is handled.
        val isAppoveForTroubleshooting = joData.getString("project_consent") != "forbidden"

        // This upload uses the fixed folder "pdf" and content type "pdf" instead of the caller's
        // folder. Its callback from launchUpload also receives the consent flag and the recent
        // log.
        val url = uploadFileToS3Defaults(
            scope,
            File(crashedPdf.localFilePath()),
            logsFileType,
            "pdf",
            deviceSpecific = false,
            contentType = "pdf",
            onSuccess = launchUpload(
                scope, isAppoveForTroubleshooting, recent, logsFileType, folder,
                joData, applicationContext, ticketId, joParams, type, sendFallbackToPremium
            )
        )

        // The upload still runs when consent is forbidden; only the link is kept out of the
        // payload.
        if (isAppoveForTroubleshooting)
            joData.put("crashed_pdf", url?.hideUrl)
    }

    // Services that timed out now or within the last five minutes
    val timeoutLog = ArrayList<String>().apply {
        // A stored timestamp counts if it is under 300000 ms (five minutes) old. For example, a
        // timeout stored 120000 ms ago passes, but one stored 400000 ms ago does not.
        if (externalTimeout || System.currentTimeMillis() - getLong(getDefaultPreferences(), "prefsKeyLastExternalTimeout") < 300000)
            add(externalPingUrl)
        if (internalTimeout || System.currentTimeMillis() - getLong(getDefaultPreferences(), "prefsKeyLastInternalTimeout") < 300000)
            add(internalPingUrl)
        if (weBrandTimeout || System.currentTimeMillis() - getLong(getDefaultPreferences(), "prefsKeyLastWeBrandTimeout") < 300000)
            add(RequestSession.baseUrl())
        if (cloudFrontTimeout || System.currentTimeMillis() - getLong(getDefaultPreferences(), "prefsKeyLastCloudFrontTimeout") < 300000)
            add("CloudFront")
        if (s3Timeout || System.currentTimeMillis() - getLong(getDefaultPreferences(), "prefsKeyLastS3Timeout") < 300000)
            add("S3")
    }

    if (timeoutLog.isNotEmpty())
        // joinToString uses ", " as the separator, giving for example "CloudFront, S3".
        joData.put("timeouts", timeoutLog.joinToString())

    // Any status of 300 or higher goes to the email fallback, whether or not a ticket id exists.
    if (it.code >= 300) {
        sendFeedbackByEmail(applicationContext, joData, joParams, type, subject, comment, sendFallbackToPremium)
    } else {
        if (ticketId != null) {
            val formattedJson = buildString {
                val entries = joData.keys().asSequence().associateWith(joData::get)

                for ((key, value) in entries)
                    append("$key: $value <br/>").append('\n')
            }

            sendFeedbackToTicket(
                applicationContext, ticketId, joData, joParams, formattedJson,
                type, subject, comment, sendFallbackToPremium
            )
        } else {
            // A success code with no ticket id is reported as an exception and then still
            // delivered by email, so the feedback is not lost.
            reportException(Exception("Failed to parse ticket data: ${it.code}, ${it.body}"))
            sendFeedbackByEmail(applicationContext, joData, joParams, type, subject, comment, sendFallbackToPremium)
        }
    }
}
