package com.dorderio.core.logging

import com.dorderio.core.util.ErrorReporter

/** The app's debug log under the name the editor's layer code uses; it writes through [ErrorReporter]. */
object Logger {
    @JvmStatic fun debug(message: String?) = ErrorReporter.logDebug(message)

    @JvmStatic fun d(message: String?) = ErrorReporter.d(message)

    @JvmStatic fun log(message: String?) = ErrorReporter.log(message)

    @JvmStatic fun warn(message: String?) = ErrorReporter.warn(message)
}
