/*
 * Tells whether the PDF stored for a URL already fits a request: never modified, flattened only
 * for import, stripped only for conversion with PDF tools.
 */
package com.dorderio.app.network

import android.content.SharedPreferences
import com.dorderio.app.utilities.canUsePdfTools
import com.dorderio.core.base.getBoolean

suspend fun isPdfAlreadyPrepared(prefs: SharedPreferences, url: String, forImport: Boolean, forConversion: Boolean) = !(
    prefs.contains("prefsKeyPdfModified_$url") ||
    prefs.getBoolean("prefsKeyPdfFlattenedForUrl_$url", !canUsePdfTools()) != forImport ||
    prefs.getBoolean("prefsKeyPdfStrippedForUrl_$url") != (canUsePdfTools() && forConversion)
)
