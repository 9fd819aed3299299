package com.dorderio.core.util

import java.util.Locale

/** The constant's name as a path segment of a URL: "PINTEREST" is "pinterest". */
val Enum<*>.pathSegment: String
    get() = name.lowercase(Locale.ROOT)
