/*
 * Calls the callback with null, where mergeCallback passes the merged PDF.
 */
package com.dorderio.app.utilities

import java.io.File

suspend fun mergeWithNullCallback(callback: suspend (File?) -> Unit) {
    callback(null)
}
