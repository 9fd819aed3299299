package com.dorderio.core.base

import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken

/** The forms another version gives the preference helpers: the preferences passed first. */
fun readString(prefs: SharedPreferences, key: String): String = prefs.readString(key)

fun storeString(prefs: SharedPreferences, key: String, value: String?) = prefs.putNullableString(key, value)

fun storeBoolean(prefs: SharedPreferences, key: String, value: Boolean) = prefs.putBoolean(key, value)

/** The list stored as JSON under [key]; an absent key reads as an empty list. */
fun <T> readObject(prefs: SharedPreferences, key: String, type: TypeToken<T>): T =
    gson.fromJson(prefs.getString(key, null) ?: "[]", type.type)
