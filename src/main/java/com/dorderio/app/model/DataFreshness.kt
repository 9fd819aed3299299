package com.dorderio.app.model

import java.util.concurrent.ConcurrentHashMap

/** When the data under each key was last loaded from the network. */
private val loadedAt = ConcurrentHashMap<String, Long>()

/** How long loaded data counts as fresh. */
private const val FRESH_FOR_MS = 10 * 60 * 1000L

/** The data under [dataKey] was just loaded from the network. */
fun markDataFresh(dataKey: String) {
    loadedAt[dataKey] = System.currentTimeMillis()
}

/** The data under [dataKey] was never loaded in this run, or long ago: it is loaded anew. */
fun isDataStale(dataKey: String): Boolean =
    loadedAt[dataKey]?.let { System.currentTimeMillis() - it > FRESH_FOR_MS } ?: true
