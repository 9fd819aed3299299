/*
 * When invoked with a notification builder, adds a Continue action button with an edit icon that
 * fires the given content intent.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.dorderio.core.util.addActionButton
import com.dorderio.pdf.R

class PdfImportServiceSyncFontsAndAttemptImport1(val contentIntent: PendingIntent) : (NotificationCompat.Builder) -> Unit {

    fun addContinueAction(it: NotificationCompat.Builder) {
        it.addActionButton(
            R.drawable.ic_edit_white_24dp,
            R.string.action_continue,
            contentIntent
        )
    }

    override fun invoke(builder: NotificationCompat.Builder) {
        addContinueAction(builder)
    }
}
