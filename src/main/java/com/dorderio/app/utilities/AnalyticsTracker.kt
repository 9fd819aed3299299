package com.dorderio.app.utilities

import android.content.Context

/** A service the app's analytics hand each event to (AmplitudeAnalytics). */
interface AnalyticsTracker {
    fun initialize(context: Context)

    fun setUserId(id: String?)

    fun logEventWithData(event: String, data: Map<String, String>)

    fun logSimpleEvent(event: String)
}
