package com.dorderio.app.network

/** Updates the notification of the pending file, if there is one. **/
internal suspend fun DownloadMonitorService.clearPendingFile() =
    // pendingFilePath is lastFileName; updateNotification(it, skipChecks = false) is updateFileNotification(it, ongoing = false)
    lastFileName?.let {
        // Does nothing and returns null when pendingFilePath is null.
        updateFileNotification(it, ongoing = false)
    }
