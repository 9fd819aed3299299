/*
 * Decides what to do with a PDF after a ping request, based on its HTTP status. A 200 with a local
 * copy opens that copy. A 403 either reuploads the local copy or reports an error, and any other
 * status reports an error. Existence checks run on the background dispatcher. Only a 200 without a
 * usable local file falls past the when to read the project from the server, and only that path
 * returns true, since the result then arrives later in the readPdfProject callback.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.readPdfProject
import com.dorderio.core.base.formatString
import com.dorderio.core.base.getLong
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.pdf.R
import java.io.File
import java.net.HttpURLConnection
import kotlinx.coroutines.withContext

suspend fun PdfUploadService.handlePingResponse(
    connection: HttpURLConnection?,
    statusCode: Int?,
    file: File?,
    path: String,
    password: String,
    url: String,
    name: String,
    prefs: SharedPreferences,
    intent: Intent,
): Boolean {
    when (statusCode) {
        // The double negation keeps the file only when it exists, so a null or missing file skips
        // the let, ends the when and falls through to the server read below.
        200 -> file?.takeIf { !withContext(backgroundDispatcher()) { !it.exists() } }
            ?.let { f ->
                handlePdfWithDefaults(f, path, password, name, url, intent, prefs)
                return false
            }
        403 -> {
            file?.takeIf { !withContext(backgroundDispatcher()) { !it.exists() } }
                ?.run {
                    // A reupload for this URL happened too recently, so do not try again
                    if (System.currentTimeMillis() - prefs.getLong("prefsKeyLastReuploadForUrl_" + url) < AppEnvironment.reuploadCooldown()) {
                        if (hardLimits) {
                            Analytics.track("Edit PDF fail", mapOf("error" to "missing_remote_file"))
                        }

                        notifyError(
                            null,
                            url,
                            formatString(R.string.something_went_wrong_please_contact_s, Constants.supportEmail),
                            action = FileAction.CONTACT
                        )
                    } else {
                        // The local file is handled again with a null url, after the flag and the
                        // REUPLOADING extra mark this pass as a reupload.
                        reuploading = true
                        intent.putExtra("REUPLOADING", true)

                        handlePdfWithDefaults(this, path, password, name, null, intent, prefs)
                    }

                    // Gives the run block a non-null result, so the elvis branch runs only when
                    // the file is null or missing.
                    Unit
                } ?: run {
                if (hardLimits) {
                    Analytics.track("Edit PDF fail", mapOf("error" to "missing_file"))
                }

                notifyErrorWithTitle(
                    null,
                    url,
                    resourceString(R.string.please_upload_the_file_again),
                    R.string.the_selected_file_seems_to_be_missing,
                    FileAction.UPLOAD_AGAIN
                )
            }

            return false
        }
        else -> {
            // A null statusCode also lands here and is tracked as ping_http_null.
            if (hardLimits) {
                Analytics.track("Edit PDF fail", mapOf("error" to "ping_http_$statusCode"))
            }

            notifyError(
                intent,
                url,
                formatString(failureTitleId, name)
            )

            return false
        }
    }

    // No usable local file, so read the project from the server instead
    notifyProgress(
        url,
        formatString(R.string.trying_to_read_s, name),
        indeterminate = true,
        showImmediately = true
    )

    // The callback opens the server's copy with its filePath, an empty password and its pageCount,
    // or reports the file missing when no project comes back.
    readPdfProject(Project.fromUrl(url, prefs, name), true, connection) { project ->
        if (project != null) {
            dismissNotification(url)
            handlePdfWithDefaults(
                File(project.filePath),
                project.filePath.orEmpty(),
                "",
                name,
                url,
                intent,
                prefs,
                project,
                project.pageCount
            )
        } else {
            if (hardLimits) {
                Analytics.track("Edit PDF fail", mapOf("error" to "missing_file"))
            }

            notifyErrorWithTitle(
                intent,
                url,
                resourceString(R.string.to_fix_this_please_download_a_copy_from_the_server),
                R.string.the_selected_file_seems_to_be_missing
            )
        }
    }

    return true
}
