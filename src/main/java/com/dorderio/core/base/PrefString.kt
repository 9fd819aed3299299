package com.dorderio.core.base

import android.content.SharedPreferences

/** The string stored under [key], or null. */
fun getPrefString(prefs: SharedPreferences, key: String): String? = prefs.getString(key, null)
