package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens [app]: its launcher screen when it is installed, otherwise its store listing, which
 * carries [via] (where the user came from) as the install referrer.
 */
fun Activity.openApp(app: App, via: String? = null) {
    val launch = packageManager.getLaunchIntentForPackage(app.packageName)
        ?.takeIf { app.isInstalled(this) }
    startActivity(
        launch ?: Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=${app.releaseIdentifier()}" +
                (via?.let { "&referrer=" + Uri.encode("utm_source=$it") } ?: ""))
        )
    )
}
