package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.util.isNetworkAvailable
import com.dorderio.core.util.mainDispatcher
import kotlinx.coroutines.withContext

/** Hands [callback], on the main thread, whether the user has to go online first (no network). */
suspend fun Context?.checkOnlineForContext(callback: (userNeedsToGoOnline: Boolean) -> Unit) {
    val online = isNetworkAvailable()
    withContext(mainDispatcher) { callback(!online) }
}
