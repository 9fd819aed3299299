/*
 * Logs a message with its throwable as a warning to Analytics only, in #FFC300. Unlike the error
 * variant, nothing reaches CrashReporter.
 */
package com.dorderio.app

import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.ErrorReporter

private object WarningWithTraceLogger : (String, Throwable) -> Unit {

    private fun logWarningWithTrace(msg: String, tr: Throwable) =
        Analytics.log("$msg ### ${ErrorReporter.summarize(tr)} ### ${ErrorReporter.stackTraceText(tr)}", "#FFC300")

    override fun invoke(msg: String, tr: Throwable) = logWarningWithTrace(msg, tr)

}
