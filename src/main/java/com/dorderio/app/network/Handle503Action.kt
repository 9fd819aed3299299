/*
 * Adds an "upgrade for faster processing" button to a notification under construction, firing the
 * PendingIntent given at construction; invoking the object is the same as calling
 * addUpgradeAction.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.dorderio.core.util.addNotificationAction
import com.dorderio.pdf.R

private class Handle503Action(val upgradeIntent: PendingIntent) : (NotificationCompat.Builder) -> Unit {
    override operator fun invoke(it: NotificationCompat.Builder) {
        addUpgradeAction(it)
    }

    fun addUpgradeAction(builder: NotificationCompat.Builder) {
        builder.addNotificationAction(R.drawable.ic_trending_up_24dp, R.string.upgrade_for_faster_processing, upgradeIntent)
    }
}
