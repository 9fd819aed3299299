package com.dorderio.core.util

/** The URL without its scheme: "https://host/api/x" gives "host/api/x". */
fun normalizeUrl(url: String): String = url.substringAfter("://")
