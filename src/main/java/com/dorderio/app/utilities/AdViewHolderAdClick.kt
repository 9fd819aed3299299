/*
 * Handles an ad tap: opens the app when it is installed; otherwise, if a URL exists, records an
 * analytics event and opens the URL in a new task.
 */
package com.dorderio.app.utilities

import android.content.Intent
import com.dorderio.app.model.InstalledAppInfo
import com.dorderio.core.util.toUri
import com.dorderio.core.util.withFlagNewTask

suspend fun OurAdList.AdViewHolder<*>.handleAdClick(app: App?, url: String?, info: InstalledAppInfo) {
    // target is null when app is null, not installed, or the holder has no recycler activity to
    // check against.
    val target = app?.takeIf { it.isInstalled(recycler?.activity ?: return@takeIf false) }

    if (target != null)
        recycler?.activity?.openApp(target)
    else if (url != null) {
        // The tracked id falls back to info.name when info.id is null.
        Analytics.track("App ad click", mapOf("id" to (info.id ?: info.name!!), "url" to url))

        recycler?.activity?.startActivity(Intent(Intent.ACTION_VIEW, url.toUri()).withFlagNewTask())
    }
}
