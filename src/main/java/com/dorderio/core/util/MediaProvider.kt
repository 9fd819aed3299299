package com.dorderio.core.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

/** Shared by the media readers: MediaMetadataRetriever work on video files runs one at a time under [lock]. */
object MediaProvider {
    val lock = Any()

    /**
     * The file behind [uri] and its name: a file URI's own file; other content is copied, into the
     * app's files when [forceCopy] (kept), else into its cache.
     */
    fun resolveUri(uri: Uri, context: Context, forceCopy: Boolean = false): Pair<File, String> {
        val name = uri.lastPathSegment?.substringAfterLast('/') ?: "file"
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE)
            return File(uri.path!!) to name
        val copy = File(if (forceCopy) context.filesDir else context.cacheDir, "resolved/${uri.hashCode()}/$name")
        copy.parentFile?.mkdirs()
        context.contentResolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } }
        return copy to name
    }
}
