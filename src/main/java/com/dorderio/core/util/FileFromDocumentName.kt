package com.dorderio.core.util

import android.content.Context

/**
 * Passes the found document [name] to [onDocumentNameFound] with [context] as receiver.
 */
suspend fun fileFromDocumentName(
    onDocumentNameFound: Context.(String) -> Unit,
    context: Context,
    name: String
) {
    // The context becomes the receiver; the name is the sole argument.
    onDocumentNameFound(context, name)
}
