/*
 * Copies an input stream into a cache file on the background dispatcher, closing both input and
 * output and returning the byte count from copyTo.
 */
package com.dorderio.app.model

import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.useSuspending
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.withContext

// Copies the input stream into the cache file; both streams get closed afterwards
private suspend fun Closeable.copyToCache(cache: File): Long = useSuspending {
    // Throws ClassCastException when the receiver is not an InputStream.
    val stream = this as InputStream
    FileOutputStream(cache).copyStream(stream)
}

suspend fun InputStream.copyToCache(cache: File): Long = withContext(backgroundDispatcher()) {
    use {
        val output = FileOutputStream(cache)
        withContext(backgroundDispatcher()) {
            output.use { copyTo(it) }
        }
    }
}
