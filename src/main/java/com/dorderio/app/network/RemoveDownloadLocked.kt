package com.dorderio.app.network

import android.content.Context
import com.dorderio.core.util.downloadManager
import kotlinx.coroutines.sync.withLock

/**
 * Removes the download while holding the shared download manager mutex.
 */
internal suspend fun removeDownloadLocked(context: Context?, id: Long): Int =
    OnDownload.downloadManagerMutex.withLock {
        // Returns how many downloads were removed, so 0 when no download has this id.
        context!!.downloadManager.remove(id)
    }
