/*
 * Reports a message and its throwable as an error to both CrashReporter and Analytics in #AA0000.
 */
package com.dorderio.app

import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.CrashReporter
import com.dorderio.core.util.ErrorReporter

private object ErrorWithTraceLogger : (String, Throwable) -> Unit {

    private fun logErrorWithTrace(msg: String, tr: Throwable) {
        // Wrapping the throwable puts msg in the reported exception and keeps tr as its cause.
        CrashReporter.logException(Exception(msg, tr))
        Analytics.log("$msg ### ${ErrorReporter.summarize(tr)} ### ${ErrorReporter.stackTraceText(tr)}", "#AA0000")
    }

    override fun invoke(msg: String, tr: Throwable) = logErrorWithTrace(msg, tr)
}
