/*
 * Turns a picker or camera result Intent into an ImageProvider result for the activity in the
 * ActivityRef, then shows the outcome on the UI. Capture results go through fromIntent, and picked
 * content goes through fromUri. A null result is reported unless permissionGranted was set. If the
 * activity reference is cleared, the task ends early.
 */
package com.dorderio.core.util

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.provider.MediaStore
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

internal suspend fun ActivityRef<Activity>.fetchImageTask(data: Intent?, progressRef: WeakReference<Dialog>, resultHandler: (ImageProvider.Companion.ImageResult?) -> Unit) {
    try {
        val i = data
        var result: ImageProvider.Companion.ImageResult? = null
        val permissionGranted = Ref.BooleanRef()
        val s = i?.dataString
        // A null intent, a capture action, or a dataString found inside contentUri's string counts
        // as a camera result, not a picked file.
        if (i == null || i.action == MediaStore.ACTION_IMAGE_CAPTURE || (s != null && ImageProvider.contentUri.toString().contains(s)))
            result = ImageProvider.fromIntent(ref.get() ?: return, i)
        else if (i.data != null || i.hasExtra(Intent.EXTRA_STREAM)) {
            val uri = i.intentUri()!!
            // The flag becomes true only when fromUri returned null and hasPermission reports
            // CAMERA, which then suppresses the failure report.
            result = ImageProvider.fromUri(uri, ref.get() ?: return).also { permissionGranted.element = it == null && hasPermission(ref.get() ?: return, Manifest.permission.CAMERA) }
        } else if (i.action == null)
            result = ImageProvider.fromIntent(ref.get() ?: return, i)

        if (result != null)
            ref.get()?.let { returnResult(it, result.uri) }
        else if (!permissionGranted.element)
            report(Exception("Failed to create image from intent " + i?.intentToString()))

        // The dialog is only touched while it is still showing.
        progressRef.get()?.also { pd ->
            if (pd.isShowing)
                withUi {
                    showFetchResult(progressRef, permissionGranted, resultHandler, result)
                }
        }
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being logged as an error.
        throw e
    } catch (e: Throwable) {
        logException(Log.ERROR, e)
        progressRef.get()?.also { pd ->
            if (pd.isShowing)
                withUi {
                    dismissProgress(progressRef, resultHandler)
                }
        }
    }
}
