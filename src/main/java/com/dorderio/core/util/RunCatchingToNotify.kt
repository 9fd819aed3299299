package com.dorderio.core.util

import java.util.concurrent.CancellationException

/** Runs [block]; a failure is reported and gives null (cancellation goes on). */
inline fun <T, R> T.runCatchingToNotify(block: T.() -> R): R? = try {
    block()
} catch (e: CancellationException) {
    throw e
} catch (t: Throwable) {
    ErrorReporter.report(t)
    null
}
