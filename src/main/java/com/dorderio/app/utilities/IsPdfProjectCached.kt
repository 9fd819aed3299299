package com.dorderio.app.utilities

import com.dorderio.app.model.Cache

/**
 * With no prefixes configured, every path returns false.
 */
object IsPdfProjectCached : (String) -> Boolean {
    // True when the key starts with any of the cached PDF project prefixes
    override fun invoke(path: String): Boolean = Cache.pdfCachePrefixes.any { path.startsWith(it) }
}
