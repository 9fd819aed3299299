/*
 * Exports the activity's project in the given format and quality for the given share package, or
 * shows an error when no project is loaded.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.Format
import com.dorderio.app.utilities.showError
import java.util.ArrayList

class ExportPagesAction(
    private val activity: DesignEditorActivity,
    private val exportFormat: Format,
    private val pageIndices: ArrayList<Int>?,
    private val quality: String,
    private val shareToPackage: String
) : () -> Unit {
    override fun invoke() {
        with(activity) {
            project?.let {
                // A null page list means all pages: a three-page project exports indices 0, 1, 2.
                export(exportFormat, pageIndices ?: it.pages.indices.toList(), quality, shareToPackage)
            } ?: showError()
        }
    }
}
