/*
 * Function object that maps a map entry to its string key.
 */
package com.dorderio.app.activity.main

internal object EntryKey : (Map.Entry<String, Any>) -> String {
    override fun invoke(entry: Map.Entry<String, Any>) = entry.key
}
