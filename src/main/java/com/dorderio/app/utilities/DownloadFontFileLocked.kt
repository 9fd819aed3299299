/*
 * Downloads a font from a URL into a target file, holding a mutex per URL so that concurrent
 * callers for one URL run one after another and later ones reuse the finished file. The shared
 * remoteFontsMutex guards only the lookup or creation of that per-URL mutex. The body is written
 * to a temp file first and then renamed.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.isHttpUrl
import com.dorderio.core.util.useSuspending
import java.io.File
import java.io.IOException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Request
import okio.buffer
import okio.sink

/**
 * A version of [Fonts.downloadFontFile] which locks the download against other usages.
 */
suspend fun Fonts.downloadFontFileLocked(url: String, fontFile: File): File? {
    val windowMutex = remoteFontsMutex
    windowMutex.lock()
    val mutex = try {
        remoteFontMutexes[url] ?: Mutex().also { remoteFontMutexes[url] = it }
    } finally {
        // Unlocking in finally keeps the map lock from staying held if the lookup throws.
        windowMutex.unlock()
    }

    mutex.withLock {
        fontFile.parentFile?.mkdirs()
        // A caller that waited on the mutex finds the file its predecessor wrote and returns
        // without downloading.
        if (fontFile.exists())
            return fontFile
        if (!url.isHttpUrl)
            return null.also { ErrorReporter.report(Exception("Broken user font: $url")) }

        val request = Request.Builder().url(url).build()
        val tmpFile = tempFileFor(url, true)

        val response = httpClient().newCall(request).execute()
        response.use {
            if (!response.isSuccessful)
                throw IOException("Unexpected code $response")

            // The copy and the closing of the sink run on the IO dispatcher
            tmpFile.sink().buffer().useSuspending { out ->
                val input = response.body?.source() ?: throw IOException("Unexpected response $response")
                copyStream(out, input)
            }
        }

        return when {
            // If the rename fails but the temp file exists, the temp file is returned instead;
            // with no temp file, null.
            tmpFile.exists() && tmpFile.renameTo(fontFile) -> fontFile
            tmpFile.exists() -> tmpFile
            else -> null
        }
    }
}
