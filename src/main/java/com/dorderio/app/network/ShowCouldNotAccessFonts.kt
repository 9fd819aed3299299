/*
 * Shows the failed-import error notification for one PDF. The message refers to Google Fonts
 * access rather than the brand kit, and the retry intent is passed along.
 */
package com.dorderio.app.network

import android.content.Intent
import com.dorderio.core.base.getFormattedString
import com.dorderio.pdf.R

class ShowCouldNotAccessFonts(
    private val service: PdfImportService,
    private val retryIntent: Intent,
    private val url: String,
    private val name: String
) {
    fun run() {
        service.showErrorNotification(
            retryIntent = retryIntent,
            url = url,
            message = getFormattedString(R.string.failed_to_import_s, name),
            messageId = R.string.could_not_access_google_fonts
        )
    }
}
