/*
 * Puts an in-memory ConcurrentHashMap in front of an Android SharedPreferences, so reads are
 * answered from memory while disk writes run later in a coroutine. The map is filled from the
 * wrapped store once, at construction. Every Editor that edit() returns shares that map: each put
 * or remove changes it right away and queues the same change on a real editor. apply() then
 * commits the real editor inside the given scope, so the disk catches up after the map does.
 */
package com.dorderio.core.base

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

class DorderioSharedPreferences(
    private val internalPrefs: SharedPreferences,
    private val scope: CoroutineScope
) : SharedPreferences {

    /**
     * Each instance wraps one real editor from internalPrefs.edit(). Readers see its changes
     * through the shared map before apply is ever called.
     */
    class Editor(
        private val internalEditor: SharedPreferences.Editor,
        private val backingMap: ConcurrentHashMap<String?, Any>,
        private val scope: CoroutineScope
    ) : SharedPreferences.Editor {

        // The backing map is already updated, so the actual write is done in the background
        override fun apply() {
            // The commit runs in a coroutine on the supplied scope, so apply returns before
            // anything reaches storage.
            scope.launch {
                internalEditor.commit()
            }
        }

        override fun clear(): Editor {
            // The map empties at once. The stored values are cleared only when this editor's
            // commit runs.
            backingMap.clear()
            internalEditor.clear()
            return this  // returns the editor itself for method chaining
        }

        override fun putBoolean(key: String?, value: Boolean): Editor {
            // A null key is ignored: neither the map nor the real editor is touched, and the
            // editor is still returned for chaining.
            if (key != null) {
                backingMap[key] = value
                internalEditor.putBoolean(key, value)
            }
            return this
        }

        override fun commit(): Boolean {
            apply()
            return true
        }

        override fun putFloat(key: String?, value: Float): Editor {
            if (key != null) {
                backingMap[key] = value
                internalEditor.putFloat(key, value)
            }
            return this
        }

        override fun putInt(key: String?, value: Int): Editor {
            if (key != null) {
                backingMap[key] = value
                internalEditor.putInt(key, value)
            }
            return this
        }

        override fun putLong(key: String?, value: Long): Editor {
            if (key != null) {
                backingMap[key] = value
                internalEditor.putLong(key, value)
            }
            return this
        }

        override fun putString(key: String?, value: String?): Editor {
            if (key != null) {
                // A ConcurrentHashMap cannot hold null values, so a null string removes the key
                // instead. A later getString for that key then returns the caller's default.
                if (value != null)
                    backingMap[key] = value
                else
                    backingMap.remove(key)
                internalEditor.putString(key, value)
            }
            return this
        }

        override fun putStringSet(key: String?, values: MutableSet<String>?): Editor {
            if (key != null) {
                // Handled like putString: a null set removes the key, because the map rejects null
                // values.
                if (values != null)
                    backingMap[key] = values
                else
                    backingMap.remove(key)
                internalEditor.putStringSet(key, values)
            }
            return this
        }

        override fun remove(key: String?): Editor {
            if (key != null) {
                backingMap.remove(key)
                internalEditor.remove(key)
            }
            return this
        }

    }

    /**
     * Taken as a snapshot just once. Writes made directly to internalPrefs later, not through this
     * class's editors, never appear in this map.
     */
    private val backingMap = ConcurrentHashMap<String?, Any>().apply {
        @Suppress("UNCHECKED_CAST")
        putAll(internalPrefs.all as Map<String?, Any>)
    }

    override fun edit(): Editor =
        Editor(
            internalEditor = internalPrefs.edit(),
            backingMap = backingMap,
            scope = scope
        )

    override fun contains(key: String?) = if (key != null) backingMap.containsKey(key) else false
    /**
     * Returns the live shared map itself, so later edits show through it.
     */
    override fun getAll(): ConcurrentHashMap<String?, Any> = backingMap
    /**
     * A missing key or a value of another type gives defValue through the safe cast. For example,
     * an Int stored under the key makes getBoolean return defValue.
     */
    override fun getBoolean(key: String?, defValue: Boolean) = (if (key != null) backingMap[key] as? Boolean else null) ?: defValue
    override fun getFloat(key: String?, defValue: Float) = (if (key != null) backingMap[key] as? Float else null) ?: defValue
    override fun getInt(key: String?, defValue: Int) = (if (key != null) backingMap[key] as? Int else null) ?: defValue
    override fun getLong(key: String?, defValue: Long) = (if (key != null) backingMap[key] as? Long else null) ?: defValue
    override fun getString(key: String?, defValue: String?) = (if (key != null) backingMap[key] as? String else null) ?: defValue
    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String?, defValues: MutableSet<String>?) = (if (key != null) backingMap[key] as? MutableSet<String> else null) ?: defValues

    /**
     * Listeners are attached to the wrapped store, so they fire when the background commit updates
     * it, not when the map changes.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        internalPrefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        internalPrefs.unregisterOnSharedPreferenceChangeListener(listener)
    }

}
