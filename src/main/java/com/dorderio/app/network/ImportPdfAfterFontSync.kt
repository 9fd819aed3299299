/*
 * Holds every argument for PdfImportService.startImport as a field, so that calling run starts the
 * import later with the same values.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.model.LayoutFormat

class ImportPdfAfterFontSync(
    private val service: PdfImportService,
    private val prefs: SharedPreferences,
    private val userId: String,
    private val userToken: String,
    private val userHash: String,
    private val name: String,
    private val url: String,
    private val folderId: Long,
    private val pageCount: Int,
    private val format: LayoutFormat?,
    private val retryIntent: Intent,
    private val presentFonts: List<String>,
    private val unsafeFonts: List<String>
) {
    /**
     * The arguments go to startImport in the same order that HandleAddFontsResponse uses. Unlike
     * that class, this call sets no ready-for-submission preference first.
     */
    fun run() = service.startImport(
        prefs,
        userId,
        userToken,
        userHash,
        name,
        url,
        folderId,
        pageCount,
        format,
        retryIntent,
        presentFonts,
        unsafeFonts
    )
}
