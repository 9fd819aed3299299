package com.dorderio.app.utilities

import java.util.Collections

/** The last status code each pinged link answered with (a link that could not be reached has none). */
object SystemPingCache {
    val statusCodes: MutableMap<String, Int> = Collections.synchronizedMap(HashMap())
}
