package com.dorderio.core.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import android.view.View
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/** The picked content: the intent's data, else its EXTRA_STREAM. */
@Suppress("DEPRECATION")
fun Intent.intentUri(): Uri? = data ?: getParcelableExtra(Intent.EXTRA_STREAM)

fun Intent?.intentToString(): String = this?.let { "$it extras=${it.extras?.keySet()}" } ?: "null"

suspend fun <T> withUi(block: suspend CoroutineScope.() -> T): T = withContext(uiDispatcher, block)

/** Hands the picked file back to the activity that started the picker. */
fun returnResult(activity: Activity, uri: Uri) {
    activity.setResult(Activity.RESULT_OK, Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
}

/** Closes the progress dialog and hands on the result, unless the picture was refused for lack of the camera permission. */
fun <R> showFetchResult(progressRef: WeakReference<Dialog>, permissionGranted: Ref.BooleanRef, resultHandler: (R?) -> Unit, result: R?) {
    val p = progressRef.get()
    if (p?.isShowing == true) {
        p.dismiss()
        if (!permissionGranted.element)
            resultHandler(result)
    }
}

/** Closes the progress dialog after a failure and hands on no result. */
fun <R> dismissProgress(progressRef: WeakReference<Dialog>, resultHandler: (R?) -> Unit) {
    val p = progressRef.get()
    if (p?.isShowing == true) {
        p.dismiss()
        resultHandler(null)
    }
}

/** Lets the gallery list a file the app has written. */
fun scanFile(context: Context, path: String) {
    MediaScannerConnection.scanFile(context.applicationContext, arrayOf(path), null, null)
}

/** Makes the view take focus, from keys and touch, or not at all. */
fun View.setFocusability(focusable: Boolean) {
    isFocusable = focusable
    isFocusableInTouchMode = focusable
}
