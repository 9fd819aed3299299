package com.dorderio.app.utilities

/**
 * The server has taken the import of the PDF at [url]: its mark as ready for submission (set once
 * its fonts were settled) goes, so a later import of it settles them again.
 */
fun resetImportState(url: String) = getUserPreferences().edit().remove("prefsKeyPdfReadyForSubmissionForUrl_$url").apply()
