/*
 * Invokes the receiver lambda with the context and extension; nothing here suspends.
 */
package com.dorderio.core.util

import android.content.Context

suspend fun ((Context, String?) -> Unit).fileFromExtension(context: Context, extension: String?) {
    invoke(context, extension)
}
