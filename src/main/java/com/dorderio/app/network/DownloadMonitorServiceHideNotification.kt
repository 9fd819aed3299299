package com.dorderio.app.network

/**
 * The notification is looked up by the original download ID as a string.
 */
internal suspend fun DownloadMonitorService.hideDownloadNotification(originalDownloadId: Long) =
    hideNotification("$originalDownloadId")
