package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.utilities.UtilsAudio
import com.dorderio.app.utilities.baseHttpClient
import com.dorderio.core.base.cacheFolder
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.fileNameFromUrl
import com.dorderio.core.util.md5
import com.dorderio.core.util.isHttpUrl
import com.dorderio.core.util.uiThread
import com.dorderio.core.util.useSuspending
import java.io.File
import java.util.concurrent.CancellationException

/**
 * Downloads the audio to the cache folder when [uri] is a web URL (any other [uri] is used as the path directly),
 * reads its audio info and passes the resulting [com.dorderio.app.model.VideoPart], or the error, to [callback].
 */
suspend fun ActivityRef<Context>.createAudioBody(
    uri: String,
    callback: suspend (context: ActivityRef<Context>, body: VideoPart?, error: Throwable?) -> Unit,
    onHeavyProcessing: ((okhttp3.Call) -> Unit)?
) {
    var downloaded = false

    val path = if (uri.isHttpUrl()) {
        val call = baseHttpClient.newCall(okhttp3.Request.Builder().url(uri).build())

        try {
            val storageDir = File(cacheFolder, uri.md5()!!).apply { mkdirs() }
            val cache = File(storageDir, uri.fileNameFromUrl)

            // The call is handed over before the blocking execute so the caller can cancel it
            // mid-download.
            uiThread { onHeavyProcessing?.invoke(call) }

            call.execute().body!!.byteStream().useSuspending { inputStream ->
                @Suppress("BlockingMethodInNonBlockingContext")
                cache.outputStream().use { outputStream -> inputStream.copyTo(outputStream) }
            }

            downloaded = true
            cache.path
        } catch (e: CancellationException) {
            // Coroutine cancellation is rethrown so it stops the caller instead of reaching
            // callback as an error.
            throw e
        } catch (t: Throwable) {
            // A cancelled download is not reported as an error
            return callback(this, null, if (call.isCanceled()) null else t)
        }
    } else
        uri

    var error: Throwable? = null

    val body = try {
        UtilsAudio.readAudioInfo(path)
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        // A failure reading the audio info gives a null body with the error, so callback still
        // runs.
        error = t
        null
    }?.let { ffmpegUtils ->
        VideoPart(VideoPart.Type.AUDIO).apply {
            // Only a downloaded file keeps the web URL, because a local uri is already the path.
            if (downloaded)
                sourcePath = uri

            this.path = path
            duration = ffmpegUtils.duration
        }
    }

    callback(this, body, error)
}
