/*
 * Reports a throwable to CrashReporter and sends its summary and raw stack trace to Analytics in
 * #AA0000.
 */
package com.dorderio.app

import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.CrashReporter
import com.dorderio.core.util.ErrorReporter

private object ErrorThrowableLogger : (Throwable) -> Unit {

    override fun invoke(tr: Throwable) {
        CrashReporter.logException(tr)
        Analytics.log("${ErrorReporter.summarize(tr)} ### ${ErrorReporter.stackTraceText(tr)}", "#AA0000")
    }

}
