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

/** Opens [app] at [path] (a redirect of that app, as its "/upgrade" links) when installed, otherwise its store listing, referred by [reason]. */
fun Activity.launchApp(app: App, path: String, reason: String? = null) {
    val launch = packageManager.getLaunchIntentForPackage(app.packageName)?.takeIf { app.isInstalled(this) }
    if (launch != null) startActivity(launch.putExtra("argUrlString", path)) else openApp(app, reason)
}
