/*
 * Writes one value per call, each in its own edit saved by apply, which writes to disk
 * asynchronously.
 */
package com.dorderio.core.util

import android.content.SharedPreferences

/** Stores [value] under [key]. */
fun SharedPreferences.put(key: String, value: String) = edit().putString(key, value).apply()

/**
 * Replaces any value already stored under key, whatever its type.
 */
fun SharedPreferences.put(key: String, value: Boolean) = edit().putBoolean(key, value).apply()
