package com.dorderio.core.base

import android.content.SharedPreferences

/** The string stored under [key] in [prefs], null when there is none. */
fun getStringPreference(prefs: SharedPreferences, key: String): String? = prefs.getString(key, null)
