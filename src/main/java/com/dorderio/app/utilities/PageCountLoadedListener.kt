/*
 * Receives the outcome of loading a PDF's page count. While the activity is running, it either
 * hands the file to importPdfFile or replaces the progress indicator with an error.
 */
package com.dorderio.app.utilities

import android.net.Uri
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceCompat

class PageCountLoadedListener(
    private val activity: ToolbarActivity,
    private val onSchedule: () -> Unit,
    private val pathOrUrl: String,
    private val uri: Uri,
    private val pageCount: Int?,
    private val folderId: Long?
) : (Int?) -> Unit {
    override fun invoke(it: Int?) {
        // A result that arrives after the activity stopped running is dropped, so no UI is
        // touched.
        if (activity.isRunning()) {
            // A null result means failure. For a non-null result the received value is only
            // checked; the constructor's pageCount is what gets passed on.
            if (it != null)
                importPdfFile(
                    onSchedule,
                    activity,
                    pathOrUrl,
                    uri,
                    pageCount,
                    folderId
                )
            else {
                activity.hideProgress()

                activity.showError()
            }
        }
    }
}

/**
 * Hands the PDF at [pathOrUrl] to PdfImportService, which makes a new design of it filed in
 * [folderId]; [onSchedule] runs once it is handed over.
 */
fun importPdfFile(onSchedule: () -> Unit, activity: ToolbarActivity, pathOrUrl: String, uri: Uri, pageCount: Int?, folderId: Long?) {
    // The preference key embeds the path. For example, "doc.pdf" becomes
    // "prefsKeyPdfFolderIdForPath_doc.pdf". A null folderId writes nothing.
    if (folderId != null)
        userPreferences.edit().putLong("prefsKeyPdfFolderIdForPath_$pathOrUrl", folderId).apply()
    activity.hideProgress()
    // The path travels as the "item" extra of the service intent.
    activity.startServiceCompat(activity.newIntentForClass<com.dorderio.app.network.PdfImportService>("item" to pathOrUrl))
    onSchedule()
}
