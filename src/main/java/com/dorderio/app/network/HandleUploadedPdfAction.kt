/*
 * Forwards an uploaded PDF to service.importUploadedPdf with no extra work of its own, so it can
 * run only from a coroutine.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.model.Project

private suspend fun handleUploadedPdfAction(
    originalProject: Project,
    service: PdfImportService,
    pageCount: Int,
    url: String,
    path: String,
    userPrefs: SharedPreferences,
    currentUserId: String,
    currentUserToken: String,
    currentUserHash: String,
    name: String,
    retryIntent: Intent
) {
    // The arguments go in a different order from this function's parameters, and originalProject
    // fills two positions: one after name and one after retryIntent.
    return service.importUploadedPdf(
        pageCount,
        url,
        path,
        userPrefs,
        currentUserId,
        currentUserToken,
        currentUserHash,
        name,
        originalProject,
        retryIntent,
        originalProject
    )
}
