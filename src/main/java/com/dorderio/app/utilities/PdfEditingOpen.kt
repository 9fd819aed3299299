package com.dorderio.app.utilities

import android.net.Uri
import androidx.fragment.app.Fragment
import com.dorderio.app.fragments.tour.PdfImportOrOpenTracker
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment

/**
 * Opens the picked PDF [uri] for editing from an entry point: the pick is tracked (import or open,
 * with the file's extension) and the viewer offers editing; in the create flow the project made
 * from it goes in [folderId].
 */
internal fun Fragment.openPdfEditing(uri: Uri, via: String, createFlow: Boolean, folderId: Long?, tracker: PdfImportOrOpenTracker) {
    val activity = activity as? ToolbarActivity ?: return
    activity.viewPickedPdf(uri, via, folderId.takeIf { createFlow }, editing = true) { file ->
        (this as? ScreenFragment)?.let { with(tracker) { it.trackImportOrOpen(file.extension.uppercase()) } }
    }
}
