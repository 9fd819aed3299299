/*
 * After a cancelled layout, copies pdfFile to externalUri, then passes null to callback so no PDF
 * is returned.
 */
package com.dorderio.app.network

import android.net.Uri
import com.dorderio.core.util.copyFileToUri
import java.io.File

internal suspend fun DownloadProjectService.onLayoutCancelled(
    pdfFile: File,
    externalUri: Uri?,
    callback: suspend (File?) -> Unit
) {
    contentResolver.copyFileToUri(pdfFile, externalUri)

    callback(null)
}
