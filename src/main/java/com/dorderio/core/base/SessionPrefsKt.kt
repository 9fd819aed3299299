/*
 * Preference and app-string helpers: each setter opens its own editor and writes one value, and
 * the strings come from the application context.
 */
package com.dorderio.core.base

import android.content.SharedPreferences
import androidx.annotation.StringRes

/**
 * apply() returns at once, and the disk write follows later.
 */
fun setBoolean(prefs: SharedPreferences, key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

fun setStringSet(prefs: SharedPreferences, key: String, value: Set<String>) = prefs.edit().putStringSet(key, value).apply()

fun stringSet(prefs: SharedPreferences, key: String): Set<String> = prefs.stringSet(key)

fun appString(@StringRes id: Int): String = appContext.getString(id)

fun appFormattedString(@StringRes id: Int, vararg args: Any?): String = appContext.getString(id, *args)
