/*
 * Forwards each Throwable to ErrorReporter, so the shared errorLogger instance can serve as an
 * RxJava error Consumer.
 */
package com.dorderio.dynamic

import com.dorderio.core.util.ErrorReporter
import io.reactivex.rxjava3.functions.Consumer

val errorLogger = ErrorLogger()

class ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    fun logError(t: Throwable) {
        ErrorReporter.report(t)
    }
}
