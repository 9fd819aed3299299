package com.dorderio.app.model

import android.content.Context
import android.net.Uri
import com.dorderio.core.base.cacheFolder
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.VideoProvider
import com.dorderio.core.util.fileFrom
import okhttp3.Call
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Adds the file at [uri] (a path, or a file, content or web link) to the project as a new part at
 * [position] (after the others when out of range): an image part for an image ([fromImage]) or a GIF
 * ([fromGif]), else a video part that takes its length from the file. A web link is downloaded
 * first, its call handed to [onHeavyProcessing] so it can be cancelled. [callback] gets the part, or
 * null and the error.
 */
suspend fun VideoProject.importPart(
    context: Context,
    uri: String,
    fromImage: Boolean,
    fromGif: Boolean,
    position: Int = -1,
    onHeavyProcessing: ((Call) -> Unit)? = null,
    callback: (part: VideoPart?, e: Throwable?) -> Unit
) {
    val originalSegments = parts.toList()
    var error: Throwable? = null

    val part = try {
        val (file, sourcePath) = context.fileFrom(
            null,
            Uri.parse(uri),
            File(cacheFolder, "video_parts"),
            onDownload = { call -> onHeavyProcessing?.invoke(call) }
        )
        if (file == null) throw FileNotFoundException(uri)

        VideoPart(if (fromImage || fromGif) VideoPart.Type.IMAGE else VideoPart.Type.VIDEO).apply {
            path = file.path
            this.sourcePath = sourcePath ?: uri
            if (isVideo)
                duration = VideoProvider.videoInfo(file.path)?.duration?.takeIf { it > 0 }
                    ?: throw IOException("Unable to read the video ${file.name}")
        }
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        error = t
        null
    }

    ActivityRef(context).addVideoOrImageResult(part, error, position, this, originalSegments, callback)
}
