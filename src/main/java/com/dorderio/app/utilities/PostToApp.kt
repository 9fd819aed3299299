package com.dorderio.app.utilities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.openUrl

/**
 * Hands the scheduled post [id] to [app] to be posted there: its [text] and image [url] are shared
 * to the app; without the app, the image opens.
 */
fun postToApp(context: Context, app: App, url: String, id: String, text: String) {
    val share = Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.packageName)
        .putExtra(Intent.EXTRA_TEXT, listOf(text, url).filter { it.isNotEmpty() }.joinToString("\n"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(share)
    } catch (e: ActivityNotFoundException) {
        ErrorReporter.log("${app.title} is not installed to post $id")
        context.openUrl(url)
    }
}
