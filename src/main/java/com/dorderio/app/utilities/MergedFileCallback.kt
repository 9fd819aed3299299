/*
 * Suspends while handing the merged PDF file to the given callback.
 */
package com.dorderio.app.utilities

import java.io.File

internal suspend fun invokeMergedFileCallback(callback: suspend (File) -> Unit, mergedPdf: File) {
    callback(mergedPdf)
}
