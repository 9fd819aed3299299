package com.dorderio.core.util

/** The constant's name as words, e.g. VIDEO -> "video", for analytics labels. */
fun Enum<*>.toReadable(): String = name.lowercase().replace('_', ' ')
