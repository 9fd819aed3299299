/*
 * Hands a merged PDF to a suspending callback that also accepts null.
 */
package com.dorderio.app.utilities

import java.io.File

suspend fun mergeCallback(callback: suspend (File?) -> Unit, mergedPdf: File) {
    callback(mergedPdf)
}
