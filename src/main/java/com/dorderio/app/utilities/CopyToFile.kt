package com.dorderio.app.utilities

import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.FileOutputStream
import java.util.concurrent.CancellationException

suspend fun Closeable.copyToFile(bis: ByteArrayInputStream): Long {
    var error: Throwable? = null
    try {
        // A receiver that is not a FileOutputStream fails this cast but is still closed below.
        return bis.copyTo(this as FileOutputStream)
    } catch (e: Throwable) {
        error = e
        throw e
    } finally {
        // A failure on close is only kept as a suppressed exception of an earlier failure
        try {
            close()
        } catch (e: CancellationException) {
            // Cancellation during close always propagates, replacing any copy error.
            throw e
        } catch (e: Throwable) {
            error?.addSuppressed(e)
        }
    }
}
