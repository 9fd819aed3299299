/*
 * Serves Picasso requests with the video scheme, where the URI path holds a file path and a
 * millisecond time, split at the first colon: "/v.mp4:1500" gives "/v.mp4" and 1500. load first
 * asks VideoProvider for a stored frame. Failing that, it reads the frame at that time while
 * holding MediaProvider.lock, or makes a mini thumbnail when the time is zero or below.
 */
package com.dorderio.core.util

import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.provider.MediaStore
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import okio.source
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

open class VideoRequestHandler : RequestHandler() {

    val Request.path: String
        get() = uri.path!!.substringBefore(':')

    val Request.time: Long
        get() = uri.path!!.substringAfter(':').toLong()

    override fun canHandleRequest(data: Request): Boolean {
        return data.uri.scheme == "video"
    }

    @Suppress("DEPRECATION")
    override fun load(request: Request, networkPolicy: Int): Result {
        val timeMillis = request.time
        val videoId = request.path
        val video = VideoProvider.getVideoFile(videoId, timeMillis)

        if (video != null)
            return Result(video.source(), Picasso.LoadedFrom.DISK)

        // A null frame fails the !! and, like any other unexpected error, is rethrown as an
        // IOException. Cancellation and IO errors pass through unchanged.
        return try {
            val thumb = if (timeMillis > 0L) {
                synchronized(MediaProvider.lock) {
                    MediaMetadataRetriever().let {
                        try {
                            it.setDataSource(videoId)
                            // The retriever takes microseconds, so 1500 ms becomes 1500000.
                            it.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(timeMillis))
                        } finally {
                            it.release()
                        }
                    }
                }
            } else {
                ThumbnailUtils.createVideoThumbnail(
                        videoId,
                        MediaStore.Video.Thumbnails.MINI_KIND
                )
            }!!

            Result(thumb, Picasso.LoadedFrom.DISK)
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            throw e
        } catch (t: Throwable) {
            throw IOException(t)
        }
    }
}
