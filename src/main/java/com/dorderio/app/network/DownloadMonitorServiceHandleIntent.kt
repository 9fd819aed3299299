/*
 * Handles one start request of the download monitor. An optional retry enqueues a fresh download
 * whose id replaces the original one. A cancel extra then overrides everything else. Otherwise the
 * id is polled, a failed enqueue is reported, or the service stops for this start id.
 */
package com.dorderio.app.network

import android.content.Intent
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.enqueueDownload
import com.dorderio.core.util.fileNameFromUrl
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.mainDispatcher
import kotlinx.coroutines.withContext

/** Work launched by [DownloadMonitorService.handleIntent]: restarts a download if a retry was asked for, then cancels, polls or finishes. */
internal suspend fun DownloadMonitorService.handleIntentBody(
    retryUrl: String?,
    originalDownloadId: Long,
    autoRetryAttempt: Int,
    retryName: String?,
    intent: Intent,
    startId: Int
) {
    // The id is null only when a retry URL is given and enqueueDownload returns null.
    val id: Long? = if (retryUrl != null) {
        if (originalDownloadId != 0L)
            withContext(ioDispatcher) { hideDownloadNotification(originalDownloadId) }

        // Only attempt zero drops the original record and tracks the retry, while later automatic
        // attempts keep the record.
        if (originalDownloadId != 0L && autoRetryAttempt == 0)
            OnDownload.removeDownload(this, originalDownloadId)

        if (originalDownloadId != 0L && autoRetryAttempt == 0) {
            withContext(ioDispatcher) { Analytics.track("Download retry") }
        }
        enqueueDownload(retryUrl, retryName ?: retryUrl.fileNameFromUrl)
    } else originalDownloadId

    val cancelDownloadId = intent.getLongExtra("CANCEL_DOWNLOAD_ID", 0L)

    // This is checked after any retry enqueue, so a cancel still returns before polling starts.
    if (cancelDownloadId != 0L) {
        OnDownload.removeDownload(this, cancelDownloadId)
        withContext(ioDispatcher) {
            hideDownloadNotification(cancelDownloadId)
            stopServiceSelf(startId)
        }
        return
    }

    if (id != null) {
        ErrorReporter.log("Download monitor poll start for $id")
        withContext(mainDispatcher) { retryDownload(id, originalDownloadId, retryUrl, autoRetryAttempt) }
        ErrorReporter.log("Download monitor poll stop for $id")
        withContext(ioDispatcher) { stopServiceSelf(startId) }
    } else if (retryUrl != null) {
        // A retry URL whose enqueue failed lands here.
        withContext(ioDispatcher) { notifyDownloadFailure(intent, retryUrl, retryName, startId) }
    } else {
        withContext(ioDispatcher) { stopServiceSelfAlt(startId) }
    }
}
