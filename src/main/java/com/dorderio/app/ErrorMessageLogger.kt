/*
 * Logs an error message twice: first to CrashReporter, then to Analytics in the colour #AA0000.
 */
package com.dorderio.app

import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.CrashReporter

private object ErrorMessageLogger : (String) -> Unit {

    override fun invoke(msg: String) {
        CrashReporter.log(msg)
        Analytics.log(msg, "#AA0000")
    }

}
