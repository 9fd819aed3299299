/*
 * Logs a throwable to Analytics only: its summary, a ### separator, then its stack trace after
 * formatForAnalytics, with no colour.
 */
package com.dorderio.app

import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.formatForAnalytics
import com.dorderio.core.util.ErrorReporter

private object AnalyticsThrowableLogger : (Throwable) -> Unit {

    override fun invoke(tr: Throwable) {
        Analytics.log("${ErrorReporter.summarize(tr)} ### ${formatForAnalytics(ErrorReporter.stackTraceText(tr))}")
    }

}
