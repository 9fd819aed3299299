package com.dorderio.app.network

import android.app.PendingIntent
import com.dorderio.app.model.FileAction
import com.dorderio.core.base.getFormattedString
import com.dorderio.pdf.R

class ShowReplaceMissingFontsNotification(
    private val service: PdfImportService,
    private val url: String,
    private val name: String,
    private val contentIntent: PendingIntent
) {
    fun run() {
        // The contentIntent is passed twice: directly, and wrapped in ReplaceMissingFontsAction,
        // which turns it into an action button on the notification builder.
        service.showProgressNotification(
            url,
            getFormattedString(R.string.action_required_for_s, name),
            null,
            FileAction.REPLACE_MISSING_FONTS,
            contentIntent,
            true,
            onPendingIntentFired = ReplaceMissingFontsAction(contentIntent)
        )
    }
}
