/*
 * Handles the reply to the import submission and turns its status into the next step. A 200 clears
 * stored import state for the URL and shows a processing notification with the queue size. It adds
 * an upgrade action when isPdfUnlocked is false. A 503 hands the retry intent to the service's
 * retry scheduling. A 429 stores the URL under a project preference prefix and then fails like any
 * other code.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.EventParams
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.fragments.PreferenceKeys
import com.dorderio.app.model.FileAction
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.queueSizeText
import com.dorderio.app.utilities.isPdfUnlocked
import com.dorderio.app.utilities.resetImportState
import com.dorderio.core.base.formatResString
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.removeKey
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.pdf.R
import org.json.JSONObject

class PdfImportServiceImportResponse(val url: String, val service: PdfImportService, val name: String, val retryIntent: Intent, val prefs: SharedPreferences) : suspend (ApiResponse<out JSONObject>) -> Unit {

    override suspend fun invoke(response: ApiResponse<out JSONObject>) {
        when (response.code) {
            200 -> {
                // Removes the first-503 marker key now that a call has succeeded.
                getDefaultPreferences().removeKey("prefsKeyFirstParser503SinceLastSuccess")

                resetImportState(url)

                // A null body gives 0, and optInt also gives 0 when queue_size is missing.
                val queueSize = response.body?.optInt("queue_size") ?: 0
                ErrorReporter.log("IMPORT QUEUE: " + queueSize)
                
                // The notification ID for the URL serves as both the request code and the item
                // extra, so each URL gets its own pending intent.
                val upgradePendingIntent = if (isPdfUnlocked()) null else PendingIntent.getActivity(
                    service,
                    NotificationService.notificationIdFor(url),
                    service.newIntentForClass<UpgradeActivity>(
                        "argReason" to "Import faster",
                        "item" to NotificationService.notificationIdFor(url)
                    ),
                    pendingIntentFlags()
                )

                Analytics.track("Edit PDF WIP", EventParams.of("error", "waiting_for_parser"))

                // waitUntilDismissed is set, and the upgrade action and its handler only matter
                // when the pending intent exists.
                service.showProgressNotification(
                    url,
                    queueSizeText(queueSize),
                    formatResString(R.string.processing_s, name),
                    if (upgradePendingIntent != null) FileAction.UPGRADE_PROCESSING else null,
                    upgradePendingIntent,
                    waitUntilDismissed = true,
                    onPendingIntentFired = PdfImportServiceAddUpgradeAction(upgradePendingIntent)
                )
            }
            503 -> {
                // No analytics event or failure notification is sent for 503; a retry is scheduled
                // instead.
                service.scheduleRetry(retryIntent, url, name)
            }
            429 -> {
                PreferenceKeys.putPreference(StringBuilder("prefsKeyPdfProject_"), url, prefs)
                fail(response)
            }
            else -> fail(response)
        }
    }

    /**
     * The reason is connection_error or http_ plus the code, for example http_429 for the
     * rate-limited branch.
     */
    private fun fail(response: ApiResponse<out JSONObject>) {
        // Fail if the request returned anything other than 200/503

        val connectionError = isConnectionError(response.code)
        Analytics.track(
            "Edit PDF fail",
            EventParams.of("error", if (connectionError) "connection_error" else "http_" + response.code)
        )

        service.showFailureNotification(
            retryIntent,
            url,
            formatResString(R.string.failed_to_import_s, name)
        )
    }
}
