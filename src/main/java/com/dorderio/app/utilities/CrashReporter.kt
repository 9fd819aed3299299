package com.dorderio.app.utilities

import android.content.Context
import android.util.Log
import io.sentry.Sentry
import io.sentry.protocol.User

/**
 * The app's crash reports: tags, the user, log lines (breadcrumbs) and errors go to Sentry's hub
 * and errors also to the device log. Sentry sends nothing until it is initialised with a DSN,
 * which this build has none of, so reports stay on the device.
 */
object CrashReporter {
    private const val TAG = "CrashReporter"

    fun initialize(context: Context, fromAppOnCreate: Boolean = false) {
        Log.d(TAG, "Crash reporting started in ${context.packageName}" + if (fromAppOnCreate) " with the app" else "")
    }

    fun setUserId(id: String?) = Sentry.setUser(id?.let { User().apply { this.id = it } })

    fun setTag(key: String, value: String) = Sentry.setTag(key, value)

    fun log(message: String) = Sentry.addBreadcrumb(message)

    fun logException(t: Throwable) {
        Log.e(TAG, t.message, t)
        Sentry.captureException(t)
    }
}
