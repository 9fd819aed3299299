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

/** Offline, tells the user so on [activity] (from any thread). */
suspend fun checkInternetConnection(activity: android.app.Activity) = activity.checkOnlineForContext { offline ->
    if (offline) com.dorderio.core.util.toast(activity, com.dorderio.pdf.R.string.please_check_your_connection)
}

/** Hands [callback] whether the user has to go online first (no connection). */
fun Context.checkIfUserNeedsToGoOnline(callback: (userNeedsToGoOnline: Boolean) -> Unit) = callback(!com.dorderio.core.util.isOnline(this))
