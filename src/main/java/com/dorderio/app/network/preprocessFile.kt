/*
 * Passes the PDF and the project's document key to processPdfFile, with the preferences for the
 * result URL, and returns its nullable File.
 */
package com.dorderio.app.network

import android.content.SharedPreferences
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.processPdfFile
import java.io.File

internal suspend fun PdfMergeService.preprocessFile(
    pdf: File,
    project: Project,
    prefs: SharedPreferences
): File? =
    processPdfFile(
        pdf,
        project.documentKey(),
        prefsToWriteResultUrl = prefs
    )
