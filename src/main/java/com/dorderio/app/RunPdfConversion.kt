/*
 * Suspends while the activity converts the file map to PDF, passing along the intent action.
 */
package com.dorderio.app

import com.dorderio.app.utilities.convertFilesToPdf
import com.dorderio.core.activity.ToolbarActivity
import java.io.File

internal suspend fun runPdfConversion(
    fileActivity: ToolbarActivity,
    files: Map<File, String>,
    intentAction: String,
) {
    fileActivity.convertFilesToPdf(
        files,
        intentAction,
    )
}
