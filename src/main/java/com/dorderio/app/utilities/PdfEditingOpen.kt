package com.dorderio.app.utilities

import android.net.Uri
import androidx.fragment.app.Fragment
import com.dorderio.app.fragments.tour.PdfImportOrOpenTracker
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.network.PdfImportService
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceCompat
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlinx.coroutines.launch
import java.io.File

/**
 * Opens the picked PDF [uri] for editing from an entry point: the pick is tracked (import or open,
 * with the file's extension); a PDF the entry point asked for to import is imported as a design by
 * PdfImportService, any other opens in the viewer, which offers editing. In the create flow the
 * project made from it goes in [folderId].
 */
internal fun Fragment.openPdfEditing(uri: Uri, via: String, createFlow: Boolean, folderId: Long?, tracker: PdfImportOrOpenTracker) {
    val activity = activity as? ToolbarActivity ?: return
    val onCopied: (File) -> Unit = { file ->
        (this as? ScreenFragment)?.let { with(tracker) { it.trackImportOrOpen(file.extension.uppercase()) } }
    }
    if (tracker.point.isImporting)
        activity.importPickedPdf(uri, folderId.takeIf { createFlow }, onCopied)
    else
        activity.viewPickedPdf(uri, via, folderId.takeIf { createFlow }, editing = true, onCopied)
}

/**
 * Imports the picked PDF [uri] as a design: its copy in the PDF folder (kept with [folderId]) goes to PdfImportService,
 * whose retries read it after the upload.
 */
private fun ToolbarActivity.importPickedPdf(uri: Uri, folderId: Long?, onCopied: (File) -> Unit) {
    lifecycleScope.launch {
        val file = copyPickedPdf(uri) ?: return@launch toast(R.string.unable_to_read_selected_pdf)
        onCopied(file)
        if (folderId != null)
            userPreferences.edit().putLong("prefsKeyPdfFolderIdForPath_${file.path}", folderId).apply()
        startServiceCompat(newIntentForClass<PdfImportService>("item" to file.path))
    }
}
