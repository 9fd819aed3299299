package com.dorderio.app.utilities

import android.app.Activity
import com.dorderio.core.base.getString
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.isOnline
import com.dorderio.core.util.showSafely
import com.dorderio.pdf.R

/**
 * Tells [onResult] whether the device is online. Offline, the user is asked to check the
 * connection and may retry with [offlineAction]; the failed call's [error] goes to the log.
 */
fun assertUserIsOnline(activity: Activity?, error: String?, offlineAction: () -> Unit, onResult: (Boolean) -> Unit) {
    val online = isOnline(activity)
    if (!online) {
        ErrorReporter.log("Offline after a failed call: $error")
        activity?.alertCompat(getString(R.string.please_check_your_connection)) {
            positiveButton(R.string.retry) { offlineAction() }
            negativeButton(android.R.string.cancel)
        }.showSafely()
    }
    onResult(online)
}
