package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Opens the store listing of [packageName] (this app's by default), with [via] as the install referrer. */
fun Activity.openStoreListing(packageName: String = this.packageName, via: String? = null) {
    startActivity(
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=$packageName" + (via?.let { "&referrer=" + Uri.encode("utm_source=$it") } ?: ""))
        )
    )
}

/** Opens the store page of the app [packageName] (e.g. one to install first). */
fun Activity.openAppInStore(packageName: String) = openStoreListing(packageName)

/** Opens [file] in an app that shows it ([forViewing]) or edits it. */
fun android.content.Context.openFile(file: java.io.File, forViewing: Boolean = false) = startActivity(
    Intent(if (forViewing) Intent.ACTION_VIEW else Intent.ACTION_EDIT).setDataAndType(com.dorderio.core.util.fileToUri(file), mimeTypeForExtension(file.extension))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or (if (forViewing) 0 else Intent.FLAG_GRANT_WRITE_URI_PERMISSION)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
