package com.dorderio.core.util

import android.content.ContentResolver
import android.net.Uri
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Copies [file] to the document at [uri] (nothing when there is none or the file is missing). */
suspend fun ContentResolver.copyFileToUri(file: File, uri: Uri?) = withContext(ioDispatcher) {
    if (uri == null || !file.exists())
        return@withContext
    try {
        openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
    } catch (e: IOException) {
        ErrorReporter.warn(e)
    }
}

/** Removes a partly written output: [file], and the document at [uri] when it was written there. */
suspend fun ContentResolver.deleteOutput(file: File, uri: Uri?) = withContext(ioDispatcher) {
    file.delete()
    if (uri != null) {
        try {
            delete(uri, null, null)
        } catch (e: Exception) {
            ErrorReporter.warn(e)
        }
    }
}

/** Launches [block] in [context] and hands [onCompletion] the failure (or cancellation) it ended with, null when it finished. */
fun CoroutineScope.launchWithCompletion(
    context: CoroutineContext,
    block: suspend CoroutineScope.() -> Unit,
    onCompletion: (Throwable?) -> Unit
): Job = launch(context, block = block).apply { invokeOnCompletion(onCompletion) }

/** The JPEG/PNG compression quality (0-100) of an export quality ("low", "normal", "high" or a number); null for none. */
fun String.toQualityInt(): Int? = when (this) {
    "low" -> 70
    "normal" -> 90
    "high" -> 100
    else -> toIntOrNull()?.takeIf { it in 0..100 }
}
