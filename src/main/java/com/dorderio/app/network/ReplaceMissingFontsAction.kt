/*
 * A function object that adds a replace-missing-fonts action button, which opens the given
 * PendingIntent, to a notification builder.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.dorderio.core.util.addActionButton
import com.dorderio.pdf.R

class ReplaceMissingFontsAction(private val contentIntent: PendingIntent) : (NotificationCompat.Builder) -> Unit {
    override fun invoke(notification: NotificationCompat.Builder) {
        notification.addActionButton(R.drawable.ic_picture_as_pdf_24dp, R.string.replace_missing_fonts, contentIntent)
    }
}
