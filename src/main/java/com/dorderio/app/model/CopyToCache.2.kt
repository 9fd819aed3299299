package com.dorderio.app.model

import com.dorderio.core.util.backgroundDispatcher
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.withContext

suspend fun InputStream.copyToCache(cache: File): Long = withContext(backgroundDispatcher()) {
    use {
        // Both streams are closed by use, even on failure; FileOutputStream truncates any existing
        // cache file, and the result is the byte count.
        val output = FileOutputStream(cache)
        withContext(backgroundDispatcher()) {
            output.use { copyTo(it) }
        }
    }
}
