package com.dorderio.core.util

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.documentfile.provider.DocumentFile
import com.dorderio.core.base.appContext
import com.dorderio.core.base.string
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Picks videos from the gallery (ACTION_GET_CONTENT) or the camera (ACTION_VIDEO_CAPTURE) and turns
 * the result into a file path the app can read.
 */
class VideoProvider {
    companion object {
        class Video(val path: String)

        /** A video source as last read: its file and its frames' size. */
        class Metadata(val path: String, val width: Int, val height: Int)

        /** The gallery's video collection; a result naming it is handled as a capture result. */
        val contentUri: Uri get() = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        fun captureIntent(): Intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)

        fun galleryIntent(): Intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("video/*")
            .addCategory(Intent.CATEGORY_OPENABLE)

        fun galleryChooser(titleId: Int): Intent = Intent.createChooser(galleryIntent(), string(titleId))

        /** A frame already saved for [videoId] at [timeMillis], if there is one. */
        fun getVideoFile(videoId: String, timeMillis: Long): File? =
            File(File(appContext.cacheDir, "video_frames"), "${videoId.hashCode()}_$timeMillis.jpg").takeIf { it.isFile }

        /**
         * A file uri is used where it lies unless [forceRealPath] asks for the app's own copy;
         * other content is copied into the app's videos folder. Null when it can't be read.
         */
        suspend fun videoFromUri(uri: Uri, context: Context, forceRealPath: Boolean): Video? {
            val path = uri.path
            if (uri.scheme == "file" && path != null && !forceRealPath)
                return Video(path).takeIf { File(path).isFile }
            val name = (if (uri.scheme == "content")
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    if (it.moveToFirst()) it.getString(0)?.substringAfterLast('/')?.takeIf { n -> n.isNotEmpty() && n != "." && n != ".." } else null
                }
            else null) ?: uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
                ?: "video_${System.currentTimeMillis()}.mp4"
            val file = File(File(context.filesDir, "videos").apply { mkdirs() }, name)
            val doc = if (uri.scheme == "content") DocumentFile.fromSingleUri(context, uri) else null
            return try {
                context.contentResolver.openInputStream(uri).copyInputToFileUsing(file, uri, doc)
                Video(file.path)
            } catch (e: Exception) {
                ErrorReporter.warn(e)
                null
            }
        }

        /** A capture that hands back no uri: the newest video in the gallery. */
        suspend fun videoFromCapture(activity: Activity, forceRealPath: Boolean): Video? {
            val id = activity.contentResolver.query(
                contentUri, arrayOf(MediaStore.Video.Media._ID), null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC"
            )?.use { if (it.moveToFirst()) it.getLong(0) else null } ?: return null
            return videoFromUri(ContentUris.withAppendedId(contentUri, id), activity, forceRealPath)
        }

        /** A video's length in milliseconds and its frames' size, as its file gives them (0 where it gives none). */
        class VideoInfo(val duration: Long, val width: Int, val height: Int)

        /** Reads the [VideoInfo] of the file at [path]; null when the platform can't open it. */
        suspend fun videoInfo(path: String): VideoInfo? = withContext(ioDispatcher) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(path)
                fun read(key: Int) = retriever.extractMetadata(key)?.toLongOrNull() ?: 0L
                VideoInfo(
                    read(MediaMetadataRetriever.METADATA_KEY_DURATION),
                    read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt(),
                    read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
                )
            } catch (e: RuntimeException) {
                ErrorReporter.warn(e)
                null
            } finally {
                retriever.release()
            }
        }

        /** Reads the [videoInfo] of [path] in [scope] and hands it to [callback] (null when unreadable). */
        fun getVideoInfo(path: String, scope: CoroutineScope, callback: suspend (VideoInfo?) -> Unit): Job =
            scope.launchSafely { callback(videoInfo(path)) }
    }
}
