/*
 * Builds the ongoing "checking fonts" notification for one PDF import and returns the builder from
 * PdfImportService.buildNotification.
 */
package com.dorderio.app.network

import androidx.core.app.NotificationCompat
import com.dorderio.core.base.getFormattedString
import com.dorderio.pdf.R

class BuildCheckingFontsNotification(
    private val service: PdfImportService,
    private val url: String,
    private val name: String,
    private val fallbackAfterAddFonts: Boolean
) {
    fun run(): NotificationCompat.Builder {
        // The progress is 85 when fallbackAfterAddFonts is set and 60 otherwise.
        return service.buildNotification(
            url,
            title = getFormattedString(R.string.checking_fonts_for_s, name),
            progress = if (fallbackAfterAddFonts) 85 else 60,
            ongoing = true
        )
    }
}
