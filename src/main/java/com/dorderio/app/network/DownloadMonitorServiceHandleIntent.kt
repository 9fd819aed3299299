package com.dorderio.app.network

import android.content.Intent
import com.dorderio.app.utilities.startDownload
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.withDelay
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
    // When a retry was asked for, id is whatever startDownload returns for the restarted download.
    // Otherwise the original id is monitored.
    val id: Long? = if (retryUrl != null) {
        if (originalDownloadId != 0L)
            withContext(ioDispatcher) { cancelOriginalDownload(originalDownloadId) }

        // Only the first attempt removes the original entry and records a retry. Automatic retries
        // skip both.
        if (originalDownloadId != 0L && autoRetryAttempt == 0)
            OnDownload.removeDownload(this, originalDownloadId)

        if (originalDownloadId != 0L && autoRetryAttempt == 0) {
            withContext(ioDispatcher) { markRetryAttempt() }
        }
        startDownload(retryUrl, retryName, true)
    } else originalDownloadId

    val cancelDownloadId = intent.getLongExtra("CANCEL_DOWNLOAD_ID", 0L)

    // A cancel request ends here without polling, though any retry above has already started.
    if (cancelDownloadId != 0L) {
        OnDownload.removeDownload(this, cancelDownloadId)
        withContext(ioDispatcher) { stopCancelledDownload(cancelDownloadId, startId) }
        return
    }

    if (id != null) {
        ErrorReporter.log("Download monitor poll start for $id")
        withDelay(mainDispatcher) { pollDownload(id, originalDownloadId, retryUrl, autoRetryAttempt) }
        ErrorReporter.log("Download monitor poll stop for $id")
        withContext(ioDispatcher) { stopPolling(startId) }
    } else if (retryUrl != null) {
        withContext(ioDispatcher) { retryDownload(intent, retryUrl, retryName, startId) }
    } else {
        withContext(ioDispatcher) { finishWithoutDownload(startId) }
    }
}
