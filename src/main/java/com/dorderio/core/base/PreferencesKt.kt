/*
 * Wraps Android SharedPreferences so values can be stored under plain string keys or under a
 * string resource id turned into a key by resName. Instances come from PreferencesRegistry by
 * target name, and writes go through editors that are applied asynchronously. Typed objects and
 * lists are saved as JSON with Gson and read back through TypeToken types. On read, a bad stored
 * value is logged and becomes null (objects) or an empty list (lists) rather than being thrown.
 * Doubles are stored as strings, since the preference store has no double type.
 */
package com.dorderio.core.base

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.util.Log
import androidx.annotation.StringRes
import com.dorderio.core.util.ObjectTypeToken
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.logError
import com.dorderio.core.util.logException
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.stringValue
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.util.HashSet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * The SupervisorJob means a failing child coroutine does not cancel this scope or its other
 * children.
 */
val sharedPreferencesScope = CoroutineScope(ioDispatcher + SupervisorJob())

/**
 * A null target looks up the null key in the registry map; the !! throws NullPointerException when
 * no entry exists for the target.
 */
@JvmOverloads
fun getPreferences(target: String? = null) = PreferencesRegistry.preferences[target]!!

/**
 * Each call returns a fresh editor from the editor property, so separate calls do not share
 * pending changes.
 */
@JvmOverloads
fun getEditor(target: String? = null) = getPreferences(target).editor

// region Generic
@JvmOverloads
inline fun <reified T> SharedPreferences.Editor.putJson(key: String, value: T, listType: TypeToken<T>? = null) = if (listType != null)
    /**
     * Passing the token keeps generic type arguments, such as a list's element type, that reified
     * T alone would not give Gson at runtime.
     */
    putString(key, gson.toJson(value, listType.type))
else if (value != null)
    /**
     * Non-null values without a token are written via stringValue; a null value removes the key
     * instead of storing anything.
     */
    putString(key, value.stringValue)
else
    remove(key)
@JvmOverloads
inline fun <reified T> SharedPreferences.Editor.putJsonRes(@StringRes resId: Int, value: T, listType: TypeToken<T>? = null) = putJson(resId.resName, value, listType)

/**
 * The write is applied asynchronously, and true is returned unconditionally, so the result says
 * nothing about whether the disk write succeeded.
 */
@JvmOverloads
inline fun <reified T> SharedPreferences.saveJson(key: String, value: T, listType: TypeToken<T>? = null): Boolean {
    editor.putJson(key, value, listType).apply()
    return true
}
@JvmOverloads
inline fun <reified T> SharedPreferences.saveJsonRes(@StringRes resId: Int, value: T, listType: TypeToken<T>? = null): Boolean {
    editor.putJsonRes(resId, value, listType).apply()
    return true
}

/**
 * A missing key and the literal empty object "{}" both yield null, so an empty object is treated
 * as absent; the type comes from an anonymous TypeToken subclass built from the reified T.
 */
inline fun <reified T> SharedPreferences.getObject(key: String): T? = try {
    getString(key, null)?.takeUnless { it == "{}" }?.let { json ->
        val type = object : TypeToken<T>() {}.type

        val intermediate = runCatching {
            gson.fromJson<T>(json, type)
        }.onFailure {
            // Coroutine cancellation is rethrown so that a cancelled caller is not turned into a
            // logged parse failure.
            if (it is CancellationException) throw it
        }.getOrElse {
            // Gson reports duplicate keys only through its message text, so this branch depends on
            // the word match "duplicate key".
            if (it is JsonSyntaxException && it.message?.contains("duplicate key") == true) {
                logWarning(Exception("Duplicate JSON key, falling back to remove duplicates and retry", it))
                // Reparsing into a generic object and serializing it again drops the duplicate keys
                runCatching {
                    // If the generic reparse yields null, the whole retry yields null and the
                    // caller gets null.
                    gson.fromJson(json, ObjectTypeToken())?.stringValue?.let { removedDuplicateKeys ->
                        gson.fromJson<T>(removedDuplicateKeys, type)
                    }
                }.onFailure { e ->
                    if (e is CancellationException) throw e
                }.getOrElse { e ->
                    logError(Exception("$type cannot be deserialized from $json", e))
                    null
                }
            } else {
                // Any other parse failure, for example an array stored where an object is
                // expected, is logged with the type and raw JSON and returns null.
                logError(Exception("$type cannot be deserialized from $json", it))
                null
            }
        }

        intermediate
    }
} catch (e: Throwable) {
    // The outer catch also covers getString itself, which throws ClassCastException when the key
    // holds a non-string value; that is logged and becomes null.
    if (e is CancellationException) throw e
    logException(Log.ERROR, e)
    null
}
inline fun <reified T> SharedPreferences.getObjectRes(@StringRes resId: Int): T? = getObject(resId.resName)

/** As getObject(key), with [defaultJson] parsed in place of a missing or unreadable value. */
inline fun <reified T> SharedPreferences.getObject(key: String, defaultJson: String): T =
    getObject<T>(key) ?: gson.fromJson<T>(defaultJson, object : TypeToken<T>() {}.type)
/**
 * A missing key reads as "[]". If the stored JSON fails both the direct parse and the
 * duplicate-key retry, or parses to null, the result falls back to parsing "[]", which yields an
 * empty list. For example, stored {"a":1} with a list token fails with a syntax error, is logged,
 * and an empty list is returned. The final !! throws if even that fallback gives null. Unlike
 * getObject, there is no outer catch here, so a non-string stored value throws.
 */
inline fun <reified T> SharedPreferences.getList(key: String, listType: TypeToken<T>): T = getString(key, "[]")!!.let { json ->
    runCatching {
        gson.fromJson<T>(json, listType.type)
    }.onFailure {
        if (it is CancellationException) throw it
    }.getOrElse {
        if (it is JsonSyntaxException && it.message?.contains("duplicate key") == true) {
            logWarning(Exception("Duplicate JSON key, falling back to remove duplicates and retry", it))
            // Reparsing into a generic object and serializing it again drops the duplicate keys
            runCatching {
                gson.fromJson(json, ObjectTypeToken())?.stringValue?.let { removedDuplicateKeys ->
                    gson.fromJson<T>(removedDuplicateKeys, listType.type)
                }
            }.onFailure { e ->
                if (e is CancellationException) throw e
            }.getOrElse { e ->
                logError(Exception("${listType.type} cannot be deserialized from $json", e))
                null
            }
        } else {
            logError(Exception("${listType.type} cannot be deserialized from $json", it))
            null
        }
    } ?: runCatching {
        // This fallback is reached both after a logged parse failure and when the stored text is
        // the JSON literal null, which Gson parses to null.
        gson.fromJson<T>("[]", listType.type)
    }.onFailure {
        if (it is CancellationException) throw it
    }.getOrElse {
        if (it is JsonSyntaxException && it.message?.contains("duplicate key") == true) {
            logWarning(Exception("Duplicate JSON key, falling back to remove duplicates and retry", it))
            runCatching {
                gson.fromJson("[]", ObjectTypeToken())?.stringValue?.let { removedDuplicateKeys ->
                    gson.fromJson<T>(removedDuplicateKeys, listType.type)
                }
            }.onFailure { e ->
                if (e is CancellationException) throw e
            }.getOrElse { e ->
                logError(Exception("${listType.type} cannot be deserialized from []", e))
                null
            }
        } else {
            logError(Exception("${listType.type} cannot be deserialized from []", it))
            null
        }
    }!!
}
inline fun <reified T> SharedPreferences.getListRes(@StringRes resId: Int, listType: TypeToken<T>): T = getList(resId.resName, listType)
// endregion

// region Primitives
// Strings
fun SharedPreferences.getString(key: String) = getString(key, "")!!

@JvmOverloads
fun SharedPreferences.getStringRes(@StringRes resId: Int, defaultValue: String = "") = getString(resId.resName, defaultValue)!!

/**
 * Editor variants only stage the change; the caller must still apply or commit, which lets several
 * keys go in one write.
 */
fun SharedPreferences.Editor.putStringRes(@StringRes resId: Int, value: String) = putString(resId.resName, value)

/**
 * Each call opens its own editor and applies at once, so setting several keys this way causes
 * several separate writes.
 */
fun SharedPreferences.putString(key: String, value: String) = edit().putString(key, value).apply()

fun SharedPreferences.putStringRes(@StringRes resId: Int, value: String) = putString(resId.resName, value)

// Boolean
fun SharedPreferences.getBoolean(key: String) = getBoolean(key, false)

@JvmOverloads
fun SharedPreferences.getBooleanRes(@StringRes resId: Int, defaultValue: Boolean = false) = getBoolean(resId.resName, defaultValue)

fun SharedPreferences.Editor.putBooleanRes(@StringRes resId: Int, value: Boolean) = putBoolean(resId.resName, value)

fun SharedPreferences.putBoolean(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

fun SharedPreferences.putBooleanRes(@StringRes resId: Int, value: Boolean) = putBoolean(resId.resName, value)

// Long
fun SharedPreferences.getLong(key: String) = getLong(key, 0L)

/**
 * The extension getLong(key) compiles to a static getLong(SharedPreferences, String); this JVM
 * name avoids a clash with that identical signature.
 */
@JvmName("getLongOf")
fun getLong(preferences: SharedPreferences, key: String) = preferences.getLong(key)

@JvmOverloads
fun SharedPreferences.getLongRes(@StringRes resId: Int, defaultValue: Long = 0L) = getLong(resId.resName, defaultValue)

fun SharedPreferences.Editor.putLongRes(@StringRes resId: Int, value: Long) = putLong(resId.resName, value)

fun SharedPreferences.putLong(key: String, value: Long) = edit().putLong(key, value).apply()
fun SharedPreferences.putLongRes(@StringRes resId: Int, value: Long) = putLong(resId.resName, value)

// Int
fun SharedPreferences.getInt(key: String) = getInt(key, 0)

@JvmOverloads
fun SharedPreferences.getIntRes(@StringRes resId: Int, defaultValue: Int = 0) = getInt(resId.resName, defaultValue)

fun SharedPreferences.Editor.putIntRes(@StringRes resId: Int, value: Int) = putInt(resId.resName, value)

fun SharedPreferences.putInt(key: String, value: Int) = edit().putInt(key, value).apply()
fun SharedPreferences.putIntRes(@StringRes resId: Int, value: Int) = putInt(resId.resName, value)

// Float
fun SharedPreferences.getFloat(key: String) = getFloat(key, 0f)

@JvmOverloads
fun SharedPreferences.getFloatRes(@StringRes resId: Int, defaultValue: Float = 0f) = getFloat(resId.resName, defaultValue)

fun SharedPreferences.Editor.putFloatRes(@StringRes resId: Int, value: Float) = putFloat(resId.resName, value)

fun SharedPreferences.putFloat(key: String, value: Float) = edit().putFloat(key, value).apply()
fun SharedPreferences.putFloatRes(@StringRes resId: Int, value: Float) = putFloat(resId.resName, value)

// Double
@JvmOverloads
fun SharedPreferences.getDouble(key: String, defaultValue: Double = 0.0) =
    getString(key, null)?.toDouble() ?: defaultValue
@JvmOverloads
fun SharedPreferences.getDoubleRes(@StringRes resId: Int, defaultValue: Double = 0.0) =
    getDouble(resId.resName, defaultValue)

fun SharedPreferences.Editor.putDouble(key: String, value: Double) = putString(key, value.toString())
fun SharedPreferences.Editor.putDoubleRes(@StringRes resId: Int, value: Double) = putDouble(resId.resName, value)

/**
 * Uses the same string encoding as Editor.putDouble, so values written either way can be read by
 * getDouble.
 */
fun SharedPreferences.putDouble(key: String, value: Double) = edit().putString(key, value.toString()).apply()
fun SharedPreferences.putDoubleRes(@StringRes resId: Int, value: Double) = putDouble(resId.resName, value)

// Set<String>
fun SharedPreferences.getStringSet(key: String) = getStringSet(key, HashSet())!!

/**
 * The !! holds because a non-null default is returned when the key is absent.
 */
@JvmOverloads
fun SharedPreferences.getStringSetRes(@StringRes resId: Int, defaultValue: Set<String> = HashSet()) =
    getStringSet(resId.resName, defaultValue)!!

fun SharedPreferences.Editor.putStringSetRes(@StringRes resId: Int, value: Set<String>) = putStringSet(resId.resName, value)

fun SharedPreferences.putStringSet(key: String, value: Set<String>) = edit().putStringSet(key, value).apply()
fun SharedPreferences.putStringSetRes(@StringRes resId: Int, value: Set<String>) = putStringSet(resId.resName, value)
// endregion

operator fun SharedPreferences.contains(@StringRes resId: Int) = contains(resId.resName)

/**
 * Applies the removal at once through its own editor, like the other SharedPreferences-level
 * setters.
 */
fun SharedPreferences.remove(key: String) = edit().remove(key).apply()
fun SharedPreferences.removeRes(@StringRes resId: Int) = remove(resId.resName)

/**
 * This is distinct from Editor.remove(String) only by its Int parameter, so an id is never
 * mistaken for a key string.
 */
fun SharedPreferences.Editor.remove(@StringRes resId: Int) = remove(resId.resName)

val SharedPreferences.editor: SharedPreferences.Editor
    /**
     * Lint flags edit() calls whose editor is not committed; it is suppressed because callers of
     * this property must apply or commit the editor themselves.
     */
    @SuppressLint("CommitPrefEdits") get() = edit()
