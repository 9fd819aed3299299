/*
 * Completes the PATCH that corrects a newly created project's name or folder. A 200 reply saves
 * the project for the URL and submits the import with the values passed in. Any other code builds
 * an error message and an analytics reason from which field the create reply got wrong. It then
 * reports the error, tracks the failure and shows a failure notification with the retry intent.
 * The create reply is kept alongside the returned name and folder so the failure path can tell a
 * mismatched value from a missing one.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.EventParams
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.base.formatResString
import com.dorderio.core.util.ErrorReporter
import com.dorderio.pdf.R
import org.json.JSONObject

class PdfImportServiceFixProjectResponse(
    val service: PdfImportService,
    val prefs: SharedPreferences,
    val projectId: String,
    val url: String,
    val userId: String,
    val userToken: String,
    val userHash: String,
    val name: String,
    val pageCount: Int,
    val format: LayoutFormat,
    val presentFonts: List<String>,
    val unsafeFonts: List<String>,
    val retryIntent: Intent,

    /** The name returned from the create project request, or null if none was returned */
    val nameAfterCreation: String?,
    val response: ApiResponse<out JSONObject>,
    /** The ID of the folder returned from the create project request */
    val folderIdAfterCreation: Long,
    val folderId: Long
) : suspend (ApiResponse<out JSONObject>) -> Unit {

    override suspend fun invoke(fixResult: ApiResponse<out JSONObject>) {
        // Only a 200 counts as success; any other status, including other 2xx codes, goes to
        // failure.
        if (fixResult.code == 200)
            continueWithImport()
        else
            failure(fixResult)
    }

    private fun continueWithImport() {
        service.saveProjectForUrl(prefs, projectId, url)

        service.submitImport(
            projectId,
            prefs,
            userId,
            userToken,
            userHash,
            name,
            url,
            pageCount,
            format.formatKey()!!,
            presentFonts,
            unsafeFonts,
            retryIntent
        )
    }

    /**
     * The branches are checked in order, so a name problem takes precedence over a folder problem
     * when both were wrong.
     */
    private fun failure(fixResult: ApiResponse<out JSONObject>) {
        // True when a name came back but differs from the requested one; a null or equal returned
        // name skips this branch.
        val errorAndReason = if (!nameAfterCreation.let { it == null || it == name }) {
            // Fixing a mismatching 'name' failed
            ErrorReporter.logError(
                "Failed to import PDF because the returned 'name' (${nameAfterCreation}) doesn't match the PDF file name ($name) and trying to fix the name failed with status ${fixResult.code} - ${fixResult.body}"
            )
            // The reported message leaves out the returned and requested names that the logged
            // line above includes.
            val msg =
                "Failed to import PDF because the returned 'name' doesn't match the PDF file name and trying to fix the name failed with status ${fixResult.code} - ${fixResult.body}"

            val connectionError = fixResult.isConnectionError
            // For example, a name fix rejected with 403 that is not a connection error gives
            // fix_name_http_403.
            val failReason = "fix_name_" + (if (connectionError) "connection_error" else "http_" + fixResult.code)

            msg to failReason
        } else if (nameAfterCreation != name) {
            // Fixing the missing 'name' failed
            val msg =
                "Failed to import PDF because no 'name' was returned and trying to fix the name failed with status ${fixResult.code} - ${fixResult.body}"

            val connectionError = fixResult.isConnectionError
            val failReason = "fix_name_" + (if (connectionError) "connection_error" else "http_" + fixResult.code)

            msg to failReason
        } else if (response.body!!.has("folder")) {
            // Fixing a mismatching 'folder' failed
            ErrorReporter.logError(
                "Failed to import PDF because the returned 'folder' (${folderIdAfterCreation}) doesn't match the PDF folder (${folderId}) and trying to fix the folder failed with status ${fixResult.code} - ${fixResult.body}"
            )
            val msg =
                "Failed to import PDF because the returned 'folder' doesn't match the PDF folder and trying to fix the folder failed with status ${fixResult.code} - ${fixResult.body}"

            val connectionError = fixResult.isConnectionError
            val failReason = "fix_folder_" + (if (connectionError) "connection_error" else "http_" + fixResult.code)

            msg to failReason
        } else {
            // Fixing the missing 'folder' failed
            val msg =
                "Failed to import PDF because no 'folder' was returned and trying to fix the folder failed with status ${fixResult.code} - ${fixResult.body}"

            val connectionError = fixResult.isConnectionError
            val failReason = "fix_folder_" + (if (connectionError) "connection_error" else "http_" + fixResult.code)

            msg to failReason
        }

        // error becomes the reported exception's message, and reason becomes the analytics value.
        val (error, reason) = errorAndReason

        Analytics.track(
            "Edit PDF fail",
            EventParams.of("error", reason)
        )

        ErrorReporter.report(Exception(error))

        service.showFailureNotification(
            retryIntent,
            url,
            formatResString(R.string.failed_to_import_s, name)
        )
    }
}
