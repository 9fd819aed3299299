package com.dorderio.app.utilities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.fragments.Download
import com.dorderio.core.util.alert
import com.dorderio.core.util.fileToUri
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.logException
import com.dorderio.core.util.picasso
import com.dorderio.core.util.showSafely
import com.dorderio.pdf.R
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** [value] in [unit] as pixels at 96 per inch. */
fun convertToPx(unit: String, value: Float): Float = value.convertSize(unit, 96f)

/** A function is permitted unless the design's restrictions set it to false. */
fun isPermitted(restrictions: JSONObject?, function: String): Boolean = restrictions?.optBoolean(function, true) ?: true

/** Whether these user privileges allow [function] (a function not named is allowed). */
fun JSONObject.allows(function: String): Boolean = isPermitted(this, function)

/**
 * A help message ([titleId], [messageId]) whose second button stops it for good: it sets the flag
 * [doNotShowKey] in the user's preferences. Null when it could not be shown.
 */
fun Fragment.helpfulMessage(doNotShowKey: String, @StringRes titleId: Int, @StringRes messageId: Int, onOk: () -> Unit): Dialog? =
    activity?.alert(messageId, titleId) {
        positiveButton(android.R.string.ok) { onOk() }
        negativeButton(R.string.do_not_show_again) { userPrefs.edit().putBoolean(doNotShowKey, true).apply() }
    }.showSafely()

/** Loads the image at [url] off the main thread; [onLoaded] gets it while [shouldContinue] holds. */
fun Fragment.loadBitmap(url: String, shouldContinue: () -> Boolean, onLoaded: (Bitmap) -> Unit) {
    lifecycleScope.launch {
        val bitmap = withContext(ioDispatcher) {
            try {
                picasso.load(url).get()
            } catch (e: IOException) {
                logException(e)
                null
            }
        }
        if (bitmap != null && shouldContinue()) onLoaded(bitmap)
    }
}

/** Sends [bitmap] as a JPG to the app [packageName], through the app's file provider. */
fun Activity.shareImage(bitmap: Bitmap, packageName: String) {
    val file = File(filesDir, "shared_images/share.jpg").apply { parentFile?.mkdirs() }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    startActivity(Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage(packageName)
        .putExtra(Intent.EXTRA_STREAM, file.fileToUri()).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
}

/** Starts the download service on [intent] and tells the screen it started. */
fun Download.startDownloadService(intent: Intent) {
    fragment.activity?.let { activity ->
        activity.startService(intent)
        onDownload(intent)
    }
}

/** Ordering prints is allowed unless the design's restrictions turn it off. */
fun isPrintAllowed(restrictions: JSONObject?): Boolean = isPermitted(restrictions, "function_order_print")
