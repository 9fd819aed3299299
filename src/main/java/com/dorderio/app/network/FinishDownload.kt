package com.dorderio.app.network

import android.content.Intent
import com.dorderio.app.utilities.getActiveCompanyId
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.formatString
import com.dorderio.core.base.putNullableString
import com.dorderio.pdf.R

/**
 * Handles the result of a download: a `null` [downloadId] means the download could not be started.
 */
suspend fun FileNotificationService.finishDownload(
    downloadId: Long?,
    requestId: String,
    url: String,
    name: String,
    statusHeading: String,
    retryIntent: Intent
): Unit {
    if (downloadId != null) {
        // Stores requestId under a key built from the download id, e.g. id 42 gives
        // "prefsKeyShareAfterDownload_42".
        userPreferences.putNullableString(
            "prefsKeyShareAfterDownload_$downloadId",
            requestId
        )

        // Without a company id no notification is shown, but the status is still updated.
        // getCompanyId was the active company's id (getActiveCompanyId)
        if (getActiveCompanyId() != null) {
            FileNotificationService.showDownloadedNotification(
                url,
                name,
                requestId,
                getActiveCompanyId()!!,
                header = statusHeading
            )
        }

        // updateDownloadStatus is the service's updateTask
        updateTask(requestId, true)
    } else {
        // Uses the url as the event id and offers retryIntent.
        // showFailedNotification is the service's showFailure
        showFailure(
            retryIntent,
            url,
            formatString(R.string.failed_to_download_s, name)
        )
    }
}
