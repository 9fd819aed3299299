package com.dorderio.core.util

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Call
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

/** Runs [block] in [scope] on [dispatcher]. */
fun launchAsync(dispatcher: CoroutineDispatcher = backgroundDispatcher, scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job =
    scope.launch(dispatcher, block = block)

/** Hands this activity to [action] on the main thread, unless it has been collected by then. */
fun <A : Activity> A.onActivity(action: (A) -> Unit) {
    val ref = WeakReference(this)
    Handler(Looper.getMainLooper()).post { ref.get()?.let(action) }
}

/**
 * The file [intent] hands over, as a local file in [destination] (see the suspending `fileFrom`), fetched in the
 * activity's scope: [onFileName] gets its name, [onDownloadStarted] the call of a download (to cancel it), and
 * [onResult] the file (null when there is none or it can't be read) with its original path, all on the main thread.
 */
fun <A : ComponentActivity> A.fileFrom(
    intent: Intent,
    destination: File,
    allowParse: Boolean,
    onFileName: (String) -> Unit,
    onDownloadStarted: (Call) -> Unit,
    onResult: (File?, String?) -> Unit
) {
    lifecycleScope.launch {
        val (file, originalPath) = try {
            fileFrom(intent, null, destination, allowParse = allowParse, onDownloading = onFileName, onDownload = { onDownloadStarted(it) })
        } catch (e: IOException) {
            null to null
        }
        onResult(file, originalPath)
    }
}
