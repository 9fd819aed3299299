package com.dorderio.app.utilities

/** A size segment of a thumbnail URL, such as /877/. */
private val sizeSegment = Regex("/\\d+/")

/**
 * The URL with its last size segment (such as /877/) replaced by [desiredSize], or null when it
 * has none.
 */
fun String.replaceSizeInUrl(desiredSize: String): String? =
    sizeSegment.findAll(this).lastOrNull()?.let { replaceRange(it.range, desiredSize) }
