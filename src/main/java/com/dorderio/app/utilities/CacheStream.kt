/*
 * Copies the remaining bytes of this in-memory stream into the cache file.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.useSuspending
import java.io.ByteArrayInputStream
import java.io.File

/**
 * File.outputStream overwrites any existing cache content, and copyTo's byte count becomes the
 * Long result.
 */
suspend fun ByteArrayInputStream.cacheStream(cache: File): Long =
    useSuspending { stream -> cache.outputStream().useSuspending { stream.copyTo(it) } }
