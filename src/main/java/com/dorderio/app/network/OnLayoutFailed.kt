/*
 * After a failed layout, copies pdfFile to externalUri, starts the client rendering failure path
 * for intent, then passes null to callback.
 */
package com.dorderio.app.network

import android.content.Intent
import android.net.Uri
import com.dorderio.core.util.copyFileToUri
import java.io.File

internal suspend fun DownloadProjectService.onLayoutFailed(
    pdfFile: File,
    externalUri: Uri?,
    intent: Intent,
    callback: suspend (File?) -> Unit
) {
    contentResolver.copyFileToUri(pdfFile, externalUri)

    onClientRenderingFailed(intent)

    callback(null)
}
