package com.dorderio.app.network

import android.app.DownloadManager
import android.database.Cursor

/**
 * One look at the monitored download [downloadId] through its row in [cursor]: true while it is
 * still to be watched. A pause is reported once (a notification to cancel it, and to report the
 * issue when it waits for no known reason) and taken back when the download goes on; a finished
 * or failed download is left to DownloadReceiver, which the download manager tells.
 */
internal suspend fun monitorDownloadCursor(cursor: Cursor?, downloadId: Long, service: DownloadMonitorService): Boolean {
    if (cursor == null || !cursor.moveToFirst()) return false

    val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
    val previous = service.lastStatusForDownloadId.get(downloadId)
    service.lastStatusForDownloadId.put(downloadId, status)

    if (status != DownloadManager.STATUS_PAUSED) {
        if (previous == DownloadManager.STATUS_PAUSED) service.hideDownloadNotification(downloadId)
        return status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED
    }

    if (previous != DownloadManager.STATUS_PAUSED) {
        val (reason, reasonText) = DownloadMonitorService.getFailureReason(cursor)
        val name = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE))
        service.lastFileName = name
        DownloadMonitorService.showFailure(reason, name, service, downloadId, reasonText, showRetry = reason == DownloadManager.PAUSED_UNKNOWN)
    }
    return true
}
