/*
 * Wraps a split PDF PendingIntent as a notification builder callback that adds a split action
 * button with its icon and label.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.dorderio.core.util.addActionButton
import com.dorderio.pdf.R

/**
 * Because it implements a function type, an instance can be passed wherever a builder lambda is
 * expected.
 */
class SplitPdfAction(private val splitIntent: PendingIntent) : (NotificationCompat.Builder) -> Unit {
    override fun invoke(it: NotificationCompat.Builder) {
        it.addActionButton(
            R.drawable.ic_call_split_24dp,
            R.string.split_pdf,
            splitIntent
        )
    }
}
