/*
 * Sends one analytics event per file import or open, named by the entry point's mode and tagged
 * with its source and the file extension.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.utilities.Analytics
import com.dorderio.core.fragment.ScreenFragment

/** Analytics tracking for PDF/file import or open events. */
internal class PdfImportOrOpenTracker(val point: PdfEditingEntryPoint) {

    fun ScreenFragment.trackImportOrOpen(extension: String) {
        val importOrOpen = if (point.isImporting) "Import" else "Open"
        // Only an import of a PDF document says "PDF"; opening a PDF is tracked as "Open file".
        val fileType = if (point.isImporting && point.isPdfDocument()) "PDF" else "file"

        Analytics.track(
            "$importOrOpen $fileType",
            mapOf(
                "via" to point.viaSource,
                "extension" to extension
            )
        )
    }
}
