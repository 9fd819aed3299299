package com.dorderio.app.network

import android.app.DownloadManager
import java.io.File
import kotlinx.coroutines.sync.withLock

/**
 * Registers the completed download while holding the shared download manager mutex.
 */
internal suspend fun addCompletedDownloadLocked(
    dm: DownloadManager,
    title: String,
    description: String,
    mimeType: String,
    path: File
) =
    OnDownload.downloadManagerMutex.withLock {
        // Size is read now, so the file must be complete; File.length() gives 0 if the file is
        // missing.
        dm.addCompletedDownload(title, description, true, mimeType, path.path, path.length(), true)
    }
