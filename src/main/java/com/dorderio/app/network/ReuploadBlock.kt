/*
 * Builds a suspend block that handles the file without a url, like the 403 reupload path, and runs
 * only when invoked.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import java.io.File
import kotlinx.coroutines.CoroutineScope

fun PdfUploadService.reuploadBlock(file: File, path: String, password: String, name: String, intent: Intent, prefs: SharedPreferences): suspend CoroutineScope.() -> Unit = {
    handlePdfWithDefaults(file, path, password, name, null, intent, prefs)
}
