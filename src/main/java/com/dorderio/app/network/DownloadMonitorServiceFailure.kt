package com.dorderio.app.network

import android.content.Intent
import com.dorderio.core.base.formatString
import com.dorderio.pdf.R

/**
 * Handles the failure of a download.
 *
 * :: Behavior ::
 * 1. Shows a notification that [retryName] failed to download, then stops the service for [startId].
 */
internal fun DownloadMonitorService.notifyDownloadFailure(
    intent: Intent,
    retryUrl: String,
    retryName: String?,
    startId: Int
) {
    // Notify the user about the failure to download.
    notifyError(intent, retryUrl, formatString(R.string.failed_to_download_s, retryName!!))
    // retryName must not be null. Otherwise this throws before the notification, and the service
    // is not stopped.
    stopSelf(startId)
}
