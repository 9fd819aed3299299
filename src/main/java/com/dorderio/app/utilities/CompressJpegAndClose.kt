/*
 * Writes a bitmap as a JPEG at quality 90 into the given stream and closes that stream whether or
 * not compressing succeeds.
 */
package com.dorderio.app.utilities

import android.graphics.Bitmap
import java.io.Closeable
import java.io.FileOutputStream
import java.util.concurrent.CancellationException

fun Bitmap.compressJpegAndClose(out: Closeable): Boolean {
    var failure: Throwable? = null
    try {
        // Any Closeable that is not a FileOutputStream fails here with ClassCastException, which
        // is rethrown after the stream is closed.
        out as FileOutputStream
        return compress(Bitmap.CompressFormat.JPEG, 90, out)
    } catch (t: Throwable) {
        failure = t
        throw t
    } finally {
        // A failing close only shows up as suppressed exception of an earlier failure
        try {
            out.close()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // When nothing failed earlier, failure is null, so a close error other than
            // cancellation is dropped.
            failure?.addSuppressed(e)
        }
    }
}
