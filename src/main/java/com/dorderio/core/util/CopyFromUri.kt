package com.dorderio.core.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

/**
 * [fileFrom] for a picked [uri]: it is copied into [tempFolder] ([folder] unless given). [onProgress]
 * gets the bytes copied, the total and the bytes of this step once the copy is there. Returns the
 * file (null when it can't be read) with the original path when the app can't read that path itself.
 */
@Suppress("UNUSED_PARAMETER")
suspend fun <C : Context> C.copyFromUri(
    intent: Intent?,
    uri: Uri,
    folder: File,
    postProcessInDefaultDispatcher: Boolean = false,
    onProgress: ((Long, Long, Long) -> Unit)? = null,
    tempFolder: File = folder
): Pair<File?, String?>? =
    fileFrom(intent, uri, tempFolder).also { (file, _) ->
        file?.length()?.takeIf { it > 0 }?.let { onProgress?.invoke(it, it, it) }
    }
