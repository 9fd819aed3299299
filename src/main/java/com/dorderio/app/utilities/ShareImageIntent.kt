/*
 * Sends an image straight to one app, then copies any accompanying text to the clipboard.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorderio.core.util.copyToClipboard
import com.dorderio.core.util.withFlagNewTask
import com.dorderio.pdf.R

suspend fun Context.shareImageIntent(uri: Uri, text: String, app: App) {
    val i = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri)

    i.type = "image/*"
    // Restricting to this package skips the chooser; if nothing there handles it, startActivity
    // throws and no text is copied.
    i.`package` = app.packageName
    startActivity(i.withFlagNewTask())

    // Empty text skips the clipboard copy and its message.
    if (text.isNotEmpty())
        copyToClipboard(text, R.string.prewritten_text_copied_to_clipboard, R.string.error)
}
