/*
 * Builds the callback for a report's crashed-PDF upload. On each state change it logs the URL,
 * records the PDF through uploadFeedbackFile when the consent flag is set, and after a COMPLETED
 * state starts a second upload of a copy of the recent log file. The class holds the report's JSON
 * payloads, ticket and support type and passes the same values to both records, so the log is
 * filed under the same ticket as the PDF. Only launchUpload creates it, and a null ticket id
 * becomes an empty string.
 */
package com.dorderio.app.utilities

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.launch
import java.io.File
import org.json.JSONObject

/**
 * Holds everything both uploads need, so the uploader only has to supply the state, URL, a third
 * string that is never read, and the fallback flag.
 */
private class SubmitFeedbackCrashedPdf(
    private val scope: LifecycleCoroutineScope,
    private val hasProjectConsent: Boolean,
    private val recent: File,
    private val logsFileType: String,
    private val folder: String,
    private val joData: JSONObject,
    private val applicationContext: Context,
    private val ticketId: String,
    private val joParams: JSONObject,
    private val type: Support,
    private val sendFallbackToPremium: Boolean
) : Function4<FileUpload, String, String, Boolean, Unit> {
    override operator fun invoke(state: FileUpload, url: String, unused: String, fallback: Boolean) {
        // The logging and the follow-up upload both run inside a coroutine started on the given
        // scope, not on the caller's stack.
        scope.launch {
            // Logs the URL through hideUrlIfEncryptedVersionExists rather than the raw URL.
            ErrorReporter.log("Crashed PDF: ${url.hideUrlIfEncryptedVersionExists}")

            // Without consent the PDF is not recorded, but the log upload below still starts on
            // COMPLETED, because that check is outside this block.
            if (hasProjectConsent) {
                uploadFeedbackFile(
                    joData,
                    applicationContext,
                    ticketId,
                    joParams,
                    type,
                    sendFallbackToPremium,
                    state,
                    url.hideUrl,
                    fallback,
                    "crashed_pdf"
                )
            }

            // Any other state, such as a progress or failure state, starts no log upload; the
            // log's own callback always passes true as fallback and records logUrl as given,
            // without hideUrl.
            if (state == FileUpload.COMPLETED) {
                // Once the PDF upload completed, also upload the recent log file
                scope.uploadFileToS3(recent.copyToTempFile(), logsFileType, folder) { logState, logUrl, _, _ ->
                    uploadFeedbackFile(
                        joData,
                        applicationContext,
                        ticketId,
                        joParams,
                        type,
                        sendFallbackToPremium,
                        logState,
                        logUrl,
                        true,
                        "rollingLogRecent"
                    )
                }
            }
        }
    }
}

/** The callback of a report's crashed-PDF upload, for ticket [ticketId] (none: the report went by e-mail). */
internal fun launchUpload(
    scope: LifecycleCoroutineScope, hasProjectConsent: Boolean, recent: File, logsFileType: String, folder: String,
    joData: JSONObject, applicationContext: Context, ticketId: String?, joParams: JSONObject, type: Support, sendFallbackToPremium: Boolean
): (FileUpload, String, String, Boolean) -> Unit = SubmitFeedbackCrashedPdf(
    scope, hasProjectConsent, recent, logsFileType, folder, joData, applicationContext, ticketId.orEmpty(), joParams, type, sendFallbackToPremium
)
