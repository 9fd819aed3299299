package com.dorderio.core.base

import android.content.Context
import android.content.SharedPreferences

/** The app's SharedPreferences by file name (null = the default file), created on first use. */
object PreferencesRegistry {
    val preferences = object : HashMap<String?, SharedPreferences>() {
        private var owner: Context? = null

        @Synchronized
        override fun get(key: String?): SharedPreferences = (if (owner === appContext) super.get(key) else null.also { clear(); owner = appContext }) ?: DorderioSharedPreferences(
            appContext.getSharedPreferences(key ?: "${appContext.packageName}_preferences", Context.MODE_PRIVATE),
            sharedPreferencesScope
        ).also { put(key, it) }
    }
}

fun getDefaultPreferences(): SharedPreferences = getPreferences()
fun defaultPrefs(): SharedPreferences = getPreferences()
fun getDefaultEditor(): SharedPreferences.Editor = getEditor()

fun SharedPreferences.putNullableString(key: String, value: String?) = edit().putString(key, value).apply()
fun SharedPreferences.putNullableStringSet(key: String, value: Set<String>?) = edit().putStringSet(key, value).apply()
fun SharedPreferences.removeKey(key: String) = edit().remove(key).apply()
inline fun SharedPreferences.edit(block: SharedPreferences.Editor.() -> Unit) = edit().apply(block).apply()
fun SharedPreferences.stringSet(key: String): Set<String> = getStringSet(key, emptySet())!!
fun prefs(): SharedPreferences = getPreferences()
fun defaultPreferences(): SharedPreferences = getPreferences()
fun preferences(): SharedPreferences = getPreferences()
fun getString(prefs: SharedPreferences, key: String): String = prefs.getString(key, null) ?: ""
fun SharedPreferences.beginEdit(): SharedPreferences.Editor = edit()
fun SharedPreferences.readString(key: String): String = getString(key, "")!!
fun SharedPreferences.readFlag(key: String): Boolean = getBoolean(key, false)
fun SharedPreferences.store(key: String, value: String) = edit().putString(key, value).apply()
fun SharedPreferences.put(key: String, value: Long) = edit().putLong(key, value).apply()
fun defaultSharedPreferences(): SharedPreferences = getPreferences()

fun putPref(prefs: SharedPreferences, key: String, value: Int) = prefs.edit().putInt(key, value).apply()
