/*
 * Logs a throwable as a warning to Analytics only: summary, ###, then the raw stack trace, in
 * #FFC300.
 */
package com.dorderio.app

import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.ErrorReporter

private object WarningThrowableLogger : (Throwable) -> Unit {

    override fun invoke(tr: Throwable) {
        Analytics.log("${ErrorReporter.summarize(tr)} ### ${ErrorReporter.stackTraceText(tr)}", "#FFC300")
    }

}
