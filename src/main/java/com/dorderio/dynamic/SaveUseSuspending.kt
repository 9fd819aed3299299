package com.dorderio.dynamic

import java.io.Closeable
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

/**
 * Runs the suspending [block] with this resource in [context] and closes the resource afterwards.
 * A failure to close is added as suppressed to the exception thrown by [block], if any, and is
 * otherwise ignored.
 */
internal suspend inline fun <T, reified R> T.saveUseSuspending(
    context: CoroutineContext,
    crossinline block: suspend (T) -> R
): R where T : Closeable? = withContext(context) {
    val resource = this@saveUseSuspending
    var exception: Throwable? = null
    try {
        block(resource)
    } catch (e: Throwable) {
        // Recorded so the finally block can attach a close failure to it.
        exception = e
        throw e
    } finally {
        // A null resource is allowed by the Closeable? bound and has nothing to close.
        if (resource == null)
            null
        else {
            try {
                resource.close()
            } catch (closeException: CancellationException) {
                throw closeException
            } catch (closeException: Throwable) {
                exception?.addSuppressed(closeException)
            }
        }
    }
}
