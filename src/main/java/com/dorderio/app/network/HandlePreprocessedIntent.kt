/*
 * Hands a preprocessed export file back to processIntent, passing the new intent, project,
 * conversion flag, URL and preferences through unchanged.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.model.Project
import java.io.File

private suspend fun PdfExportService.handlePreprocessedIntent(
    preprocessedFile: File,
    newIntent: Intent,
    project: Project,
    forConversion: Boolean,
    url: String,
    prefs: SharedPreferences
) {
    processIntent(newIntent, project, forConversion, url, prefs, preprocessedFile)
}
