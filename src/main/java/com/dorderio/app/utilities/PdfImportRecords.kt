package com.dorderio.app.utilities

/**
 * The URL of the PDF that the project [projectId] was imported from: the one whose
 * "prefsKeyPdfProject_<url>" entry names the project. Null when none does.
 */
fun getPdfUrl(projectId: String): String? =
    userPreferences.all.entries.firstOrNull { it.key.startsWith("prefsKeyPdfProject_") && it.value == projectId }
        ?.key?.removePrefix("prefsKeyPdfProject_")
