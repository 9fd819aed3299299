package com.dorderio.app.model

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

private val pingedUrls = ConcurrentHashMap<String, Boolean>()
private val pingClient by lazy { OkHttpClient() }

/** The page image URLs pinged so far. */
fun Project.Companion.pingCache(): MutableMap<String, Boolean> = pingedUrls

/**
 * Requests [url] (the image of [page] at [desiredSize], page [pageNumber]) up to [attempts] times,
 * a second apart: true once it is served, false if it never is, null when cancelled.
 */
suspend fun Project.pingPage(page: ProjectPage, desiredSize: String, url: String, pageNumber: Int, attempts: Int): Boolean? = try {
    var served = false
    for (attempt in 1..attempts) {
        served = withContext(Dispatchers.IO) {
            try {
                pingClient.newCall(Request.Builder().url(url).get().build()).execute().use { it.isSuccessful }
            } catch (e: IOException) {
                false
            } catch (e: IllegalArgumentException) {
                false
            }
        }
        if (served || attempt == attempts) break
        delay(1000L)
    }
    served
} catch (e: CancellationException) {
    null
}
