package com.dorderio.app.utilities

import org.json.JSONArray

/**
 * The objects of the array grouped by their [keyName] field, each key with the [valueName] fields
 * of its objects in order: [{"type": "email", "content": "a@b.c"}] gives {email: [a@b.c]}.
 */
fun JSONArray.toMultiMap(keyName: String, valueName: String): Map<String, List<String>> {
    val map = LinkedHashMap<String, MutableList<String>>()
    for (i in 0 until length()) {
        val jo = optJSONObject(i) ?: continue
        val key = jo.optString(keyName).takeIf { it.isNotEmpty() } ?: continue
        map.getOrPut(key) { mutableListOf() } += jo.optString(valueName)
    }
    return map
}
