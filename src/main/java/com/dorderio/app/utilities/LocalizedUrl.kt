package com.dorderio.app.utilities

import com.dorderio.app.Dorderio

/**
 * The web page the app's settings give for [key] (their "urls"), with "{lang}" in it made the user's language;
 * null when the settings give none.
 */
fun getLocalizedUrl(key: String): String? =
    Dorderio.remoteConfig?.optJSONObject("urls")?.optString(key)?.takeIf { it.isNotEmpty() }
        ?.replace("{lang}", getUserLanguage() ?: "en")
