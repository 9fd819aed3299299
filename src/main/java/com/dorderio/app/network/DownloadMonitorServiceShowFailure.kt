/*
 * Shows a download's failure notification, keyed by the download id as a string, and customizes it
 * through the lambda passed to notifyError. The lambda sets an expanded style with the paused
 * title and adds a cancel action that sends the id back to this same service. It adds a
 * report-issue action only for endless waits.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.dorderio.app.RedirectActivity
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.asKey
import com.dorderio.core.util.addActionButton
import com.dorderio.core.util.pendingServiceIntent
import com.dorderio.pdf.R
import java.util.UUID

/**
 * Shows the paused-download notification with a cancel action and, when the wait
 * never ends, an action to report the issue.
 */
internal fun DownloadMonitorService.showFailure(
    downloadId: Long,
    errorMessage: String?,
    infiniteWaitError: Boolean,
    reason: String?
) {
    notifyError(
        null,
        downloadId.toString(),
        errorMessage.orEmpty()
    ) {
        // BigTextStyle gets errorMessage as is, while the collapsed text above uses an empty
        // string for null.
        it.setStyle(
            NotificationCompat.BigTextStyle()
                .setBigContentTitle(com.dorderio.core.base.getString(R.string.download_paused))
                .bigText(errorMessage)
        )

        // The intent targets javaClass with CANCEL_DOWNLOAD_ID, which handleIntentBody turns into
        // a removal and a service stop. A random request code keeps each PendingIntent distinct.
        it.addActionButton(
            R.drawable.ic_close_24dp,
            android.R.string.cancel,
            pendingServiceIntent(
                this,
                UUID.randomUUID().hashCode(),
                Intent(this, javaClass).putExtra("CANCEL_DOWNLOAD_ID", downloadId),
                foregroundService
            )
        )

        // The report item is built from the reason's key, so a null reason gives download_error.
        if (infiniteWaitError) {
            it.addAction(
                2131231747,
                com.dorderio.core.base.getString(R.string.contact_s, Constants.supportEmail),
                PendingIntent.getActivity(
                    this,
                    NotificationService.notificationIdFor(UUID.randomUUID().toString()),
                    newIntentForClass<RedirectActivity>(
                        "index" to RedirectTarget.REPORT_ISSUE.ordinal,
                        "item" to "download_${reason?.asKey ?: "error"}"
                    ),
                    pendingIntentFlags()
                )
            )
        }
    }
}
