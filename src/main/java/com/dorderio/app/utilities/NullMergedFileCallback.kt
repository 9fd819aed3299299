/*
 * Invokes the given suspend callback with null in place of a file.
 */
package com.dorderio.app.utilities

import java.io.File

internal suspend fun invokeWithNullMergedFile(callback: suspend (File?) -> Unit) {
    callback(null)
}
