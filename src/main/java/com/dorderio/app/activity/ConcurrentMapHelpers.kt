/*
 * Checks whether a concurrent map holds a given string under an Int key; a missing key gives
 * false.
 */
package com.dorderio.app.activity

import java.util.concurrent.ConcurrentHashMap

object ConcurrentMapHelpers {
    @JvmStatic
    fun isMapValueEqual(key: Int, map: ConcurrentHashMap<*, *>, value: String): Boolean {
        return map[key] == value
    }
}
