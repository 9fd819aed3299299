package com.dorderio.app.network

/** Updates the notification of the pending file, if there is one. **/
internal suspend fun DownloadMonitorService.clearPendingFile() =
    pendingFilePath?.let {
        // Does nothing and returns null when pendingFilePath is null.
        updateNotification(it, skipChecks = false)
    }
