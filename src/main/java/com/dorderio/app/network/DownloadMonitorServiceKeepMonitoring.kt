package com.dorderio.app.network

/** Hides the notification shown for the given download. */
internal fun DownloadMonitorService.hideDownloadNotification(downloadId: Long) {
    // The tag is the id as text, the same tag showFailure posts under.
    hideNotification(downloadId.toString())
}
