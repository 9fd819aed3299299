package com.dorderio.app.utilities

import android.content.SharedPreferences

/** The string stored under [key]; empty when none is. */
operator fun SharedPreferences.get(key: String): String = getString(key, null).orEmpty()

/** The flag stored under the key named by the string [keyId]; [default] when none is. */
fun SharedPreferences.readBoolean(keyId: Int, default: Boolean): Boolean = getBoolean(com.dorderio.core.base.string(keyId), default)

/** Stores [value] under [key]. */
operator fun SharedPreferences.set(key: String, value: String?) = edit().putString(key, value).apply()
