@file:JvmName("ResourceUtilsKt")

package com.pspdfkit.internal.utilities

import android.content.Context

/**
 * Converts a list of Android resources IDs to their string names.
 */
internal fun formatResources(resources: List<Int>, context: Context): String {
    // The result is the list's toString(), e.g. "[button_ok, title]". An unknown ID makes
    // getResourceEntryName throw.
    return resources.map { context.resources.getResourceEntryName(it) }.toString()
}
