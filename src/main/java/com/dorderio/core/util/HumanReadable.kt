package com.dorderio.core.util

/** A key shown as words: "dialog_balloon" becomes "Dialog balloon". */
fun humanReadable(key: String): String = key.replace('_', ' ').trim().replaceFirstChar { it.uppercaseChar() }
