package com.dorderio.app.network

import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.dorderio.core.util.addActionButton
import com.dorderio.pdf.R

/**
 * Notification builder hook that adds the upgrade action firing upgradePendingIntent, when there is
 * one.
 */
class PdfImportServiceAddUpgradeAction(val upgradePendingIntent: PendingIntent?) : (NotificationCompat.Builder) -> Unit {

    override fun invoke(builder: NotificationCompat.Builder) {
        if (upgradePendingIntent != null)
            builder.addActionButton(R.drawable.ic_lock_24dp, R.string.upgrade, upgradePendingIntent)
    }
}
