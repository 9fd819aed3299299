/*
 * Logs a message with its throwable to Analytics only, uncoloured: msg, summary and the formatted
 * stack trace, joined by ###.
 */
package com.dorderio.app

import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.formatForAnalytics
import com.dorderio.core.util.ErrorReporter

private object TraceToAnalyticsLogger : (String, Throwable) -> Unit {

    private fun logTraceToAnalytics(msg: String, tr: Throwable) =
        Analytics.log("$msg ### ${ErrorReporter.summarize(tr)} ### ${formatForAnalytics(ErrorReporter.stackTraceText(tr))}")

    override fun invoke(msg: String, tr: Throwable) = logTraceToAnalytics(msg, tr)

}
