/*
 * Runs a suspending block with an optional Closeable and closes it afterwards, even when the block
 * throws, then returns the block's result. A cancellation raised by close is rethrown at once and
 * skips the handling of other close failures.
 */
package com.dorderio.app.utilities

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import java.io.Closeable

private suspend fun CoroutineScope.closeAfterBlock(closeable: Closeable?, block: suspend (Closeable?) -> Any?): Any? {
    var primaryThrowable: Throwable? = null
    try {
        val r = block(closeable)
        return r
    } catch (th: Throwable) {
        // Remembered so the finally step knows the block failed.
        primaryThrowable = th
        throw th
    } finally {
        if (closeable != null) {
            val closeResult = try {
                closeable.close()
                Result.success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            // A failure while closing is suppressed into the block's failure, or thrown when the block succeeded
            closeResult.exceptionOrNull()?.let { closeThrowable ->
                primaryThrowable?.addSuppressed(closeThrowable) ?: throw closeThrowable
            }
        }
    }
}
