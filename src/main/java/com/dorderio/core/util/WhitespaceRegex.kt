package com.dorderio.core.util

private val whitespace = Regex("\\s+")

/** A run of whitespace. */
fun whitespaceRegex(): Regex = whitespace
