/*
 * Adds an "upgrade for faster processing" button to a notification being built, but only when an
 * upgrade intent was supplied. With a null intent the builder is left unchanged, so callers can
 * always attach this callback.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.dorderio.core.util.addNotificationAction
import com.dorderio.pdf.R

private class UpgradeActionIfAvailable(private val upgradeIntent: PendingIntent?) : (NotificationCompat.Builder) -> Unit {
    override operator fun invoke(it: NotificationCompat.Builder) {
        addUpgradeActionIfAvailable(it)
    }

    fun addUpgradeActionIfAvailable(builder: NotificationCompat.Builder) {
        upgradeIntent?.let {
            builder.addNotificationAction(R.drawable.ic_trending_up_24dp, R.string.upgrade_for_faster_processing, it)
        }
    }
}
