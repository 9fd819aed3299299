package com.dorderio.core.util

import android.content.Context

/**
 * Passes the found [extension] to [onExtensionFound] with [context] as receiver.
 */
suspend fun fileFromNestedExtension(
    onExtensionFound: Context.(String) -> Unit,
    context: Context,
    extension: String
) {
    // The context becomes the receiver; the extension is the sole argument.
    onExtensionFound(context, extension)
}
