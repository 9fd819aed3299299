package com.dorderio.core.base

import android.content.SharedPreferences
import java.io.File

/** Stores [value] under [key] with the type it has; null removes the key. */
fun SharedPreferences.putValue(key: String, value: Any?) = edit().apply {
    when (value) {
        null -> remove(key)
        is String -> putString(key, value)
        is Boolean -> putBoolean(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Float -> putFloat(key, value)
        is Set<*> -> putStringSet(key, value.map { it.toString() }.toSet())
        else -> putString(key, value.toString())
    }
}.apply()

/** The folder the app keeps its own files under. */
fun getRoot(): File = filesDirectory()
