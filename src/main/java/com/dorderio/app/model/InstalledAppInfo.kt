package com.dorderio.app.model

import com.dorderio.app.utilities.App

/**
 * One of the app's own ads as the server lists them (Cache.ourAds): an app of the maker or an
 * offer ([type] "upgrade", "ai_write", ...), with its title, button text, image and link.
 */
class InstalledAppInfo(
    val id: String? = null,
    val name: String? = null,
    val packageName: String? = null,
    val action: String? = null,
    val type: String? = null,
    val title: String? = null,
    val buttonText: String? = null,
    val imageUrl: String? = null,
    val link: String? = null
) {
    /** The known app the ad's package names, or null. */
    val app: App? get() = App.values().firstOrNull { it.packageName == packageName }
}
