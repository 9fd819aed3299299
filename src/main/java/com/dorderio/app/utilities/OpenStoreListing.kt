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
