/*
 * Builds an intent for ConvertToPdfService from the format, target URL, folder id and a ".pdf"
 * file name, and returns whatever startServiceAsync gives back.
 */
package com.dorderio.app.utilities

import android.content.ComponentName
import android.content.Context

import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceAsync

suspend fun startConvertToPdfService(
    context: Context,
    convertFormat: ConvertToPdfService.Format,
    targetUrl: String,
    folderId: Long,
    sourceName: String,
): ComponentName? {
    // The check ignores case, so "Report.PDF" stays as it is while "Report" becomes "Report.pdf".
    val fileNameWithExt = if (sourceName.endsWith(".pdf", ignoreCase = true))
        sourceName else "$sourceName.pdf"

    val intent = context.newIntentForClass(
        ConvertToPdfService::class.java,
        "index" to convertFormat.ordinal,
        "item" to targetUrl,
        "argFolderId" to folderId,
        "text" to fileNameWithExt,
        "already_converted" to true
    ).setData(null)

    return startServiceAsync(context, intent)
}
