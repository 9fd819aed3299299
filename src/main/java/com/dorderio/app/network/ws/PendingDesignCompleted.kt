package com.dorderio.app.network.ws

import android.content.Context
import androidx.core.app.NotificationCompat
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.core.util.channelIdFor
import com.dorderio.core.util.notificationManager
import com.dorderio.pdf.R

/** The pending request of this id (a finished automation's) is no longer pending. */
internal suspend fun String.removeRequest() = TemplateAutomation.removePending(this)

/** Replaces the automation's notification [notificationId] with one telling that its content is made. */
internal fun Context.showNotification(notificationId: Int) {
    val channel = channelIdFor(this, "2.info", getString(R.string.system))
    notificationManager.notify(
        notificationId,
        NotificationCompat.Builder(this, channel)
            .setSmallIcon(android.R.drawable.stat_sys_upload_done)
            .setContentTitle(getString(R.string.creating_new_content))
            .setContentText(getString(R.string.done))
            .setAutoCancel(true)
            .build()
    )
}
