/*
 * Maps the import and conversion flags onto the service's PDF preprocessing options. Importing
 * removes hyperlinks, flattens annotations and may continue without removing the password, while
 * conversion strips metadata.
 */
package com.dorderio.app.network

import android.content.SharedPreferences
import com.dorderio.app.utilities.preprocessPdf
import java.io.File

internal suspend fun preprocessPdfFile(
    service: PdfUploadService,
    file: File,
    password: String?,
    forImport: Boolean,
    forConversion: Boolean,
    prefs: SharedPreferences
) = service.preprocessPdf(
    file,
    password,
    forImport = forImport,
    removeHyperlinks = forImport,
    flattenAnnotations = forImport,
    stripMetadata = forConversion,
    proceedWithoutPasswordRemoval = forImport,
    prefs = prefs
)
