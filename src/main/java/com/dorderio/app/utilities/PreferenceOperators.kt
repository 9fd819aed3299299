package com.dorderio.app.utilities

import android.content.SharedPreferences

/** The string stored under [key]; empty when none is. */
operator fun SharedPreferences.get(key: String): String = getString(key, null).orEmpty()

/** Stores [value] under [key]. */
operator fun SharedPreferences.set(key: String, value: String?) = edit().putString(key, value).apply()
