/*
 * Routes log calls to the platform's log function and wraps blocks so that failures are logged at
 * an optional level and returned instead of thrown, while cancellation always propagates.
 */
package com.dorderio.multiplatform.data.core.util

import com.dorderio.multiplatform.platform.platform
import java.util.concurrent.CancellationException

/**
 * Priority values use the same numbering as android.util.Log, from VERBOSE 2 to ASSERT 7.
 */
const val VERBOSE = 2
const val DEBUG = 3
const val INFO = 4
const val WARN = 5
const val ERROR = 6
const val ASSERT = 7

const val UNKNOWN_CLASS = "Unknown exception class"

fun log(
    logLevel: Int,
    msg: String
) {
    platform.log(logLevel, msg)
}

fun log(
    logLevel: Int,
    msg: String,
    tr: Throwable
) {
    platform.log(logLevel, msg, tr)
}

fun log(
    logLevel: Int,
    tr: Throwable
) {
    platform.log(logLevel, tr)
}

inline fun <T, R> T.runCatchingLogged(logLevel: Int? = null, block: T.() -> R): Result<R> {
    return try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // A null level turns logging off; the failure is still returned.
        logLevel?.let { log(it, e) }

        Result.failure(e)
    }
}

inline fun <reified T : Throwable> catchLoggedAs(
    logLevel: Int? = null,
    stackTrace: Boolean = true,
    block: () -> Unit
): T? = catchAndLog(logLevel, stackTrace, block) as T?

inline fun catchAndLog(logLevel: Int? = null, stackTrace: Boolean = true, block: () -> Unit): Throwable? {
    return try {
        block()
        null
    } catch (e: Throwable) {
        if (e is CancellationException) throw e

        // With stackTrace false, only the message is logged, falling back to the class's simple
        // name, then UNKNOWN_CLASS.
        if (stackTrace) {
            logLevel?.let { log(it, e) }
        } else if (logLevel != null)
            log(logLevel, e.message ?: e::class.simpleName ?: UNKNOWN_CLASS)

        e
    }
}
