package com.dorderio.app.network

import android.content.Intent
import kotlinx.coroutines.CoroutineScope

/**
 * Delegates straight to handleIntent; the receiver scope itself is never used.
 */
internal suspend fun CoroutineScope.renderOnClientStart(service: DownloadProjectService, intent: Intent) =
    service.handleIntent(intent)
