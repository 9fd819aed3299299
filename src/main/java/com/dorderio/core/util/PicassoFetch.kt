package com.dorderio.core.util

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.squareup.picasso.RequestCreator
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Loads the request's bitmap in the background and hands it to [callback] on the main thread (null
 * when it can't be loaded), while [context] (a screen's lifecycle, else the app's) is still there.
 */
fun RequestCreator.fetch(context: Context, callback: (Bitmap?) -> Unit) {
    val scope = (context as? LifecycleOwner)?.lifecycleScope ?: applicationScope
    scope.launchSafely(ioDispatcher) {
        val bitmap = try {
            get()
        } catch (e: IOException) {
            ErrorReporter.warn(e)
            null
        }
        withContext(mainDispatcher) { callback(bitmap) }
    }
}
