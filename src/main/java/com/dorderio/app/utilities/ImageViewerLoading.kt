package com.dorderio.app.utilities

import android.content.Context
import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Size
import com.dorderio.core.util.ioDispatcher
import com.squareup.picasso.Transformation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** [size] scaled to fit within [bounds], keeping its aspect ratio. */
fun fitSizeToBounds(size: Size, bounds: Size): Size = size.fitIn(bounds)

/**
 * Scales a bitmap larger than [size] down to it (keeping its aspect ratio), so a big image never
 * takes more memory than the screen can show of it.
 */
fun createTransformation(context: Context, size: Size): Transformation = object : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        if (size.width <= 0f || size.height <= 0f || (source.width <= size.width && source.height <= size.height))
            return source
        val fitted = Size(source.width, source.height).fitIn(size)
        val scaled = Bitmap.createScaledBitmap(source, fitted.width.toInt().coerceAtLeast(1), fitted.height.toInt().coerceAtLeast(1), true)
        if (scaled != source) source.recycle()
        return scaled
    }

    override fun key() = "fitWithin${size.width}x${size.height}@${context.resources.displayMetrics.density}"
}

/** The URL without its size folder [folder] (e.g. "/tab/"): the original file's URL. Other URLs are returned as they are. */
fun String.cutBefore(folder: String): String =
    if (contains(folder)) substringBefore(folder) + "/" + substringAfter(folder) else this

private val pingClient by lazy { OkHttpClient() }

/**
 * Asks for [url] once a second until the server has the file (a 200 answer), up to [tries] times,
 * then runs [onReady] and [block] on the main thread while [fragment] is still added.
 */
fun pingUntilUploaded(url: String, fragment: Fragment, onReady: () -> Unit, block: () -> Unit, tries: Int = 30) {
    fragment.lifecycleScope.launch {
        var ready = false
        for (i in 0 until tries) {
            ready = withContext(ioDispatcher) {
                runCatching { pingClient.newCall(Request.Builder().url(url).head().build()).execute().use { it.code == 200 } }.getOrDefault(false)
            }
            if (ready) break
            delay(1000)
        }
        if (fragment.isAdded) {
            if (ready) onReady()
            block()
        }
    }
}
