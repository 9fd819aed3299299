/*
 * Builds a loading notification once and then posts the load progress taken from the on-screen
 * progress bar. The builder is created only when none exists and loading isn't done. Later calls
 * reuse it and only refresh its progress.
 */
package com.dorderio.app.activity.main

import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.stringRes
import com.dorderio.core.util.createChannel
import com.dorderio.core.view.ProgressBar
import com.dorderio.pdf.R

internal suspend fun DesignEditorActivity.createAndShowLoadingNotification(manager: NotificationManager) {
    if (notificationBuilder == null && !loadingDone) {
        val channelId = createChannel(manager, "2.info", stringRes(R.string.system))
        notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setColor(accentColor(this))
            .setAutoCancel(true)
            .setContentText(stringRes(R.string.editorTip1))
            .apply {
                // Only non-tablets get the full app name as a title; on tablets the title stays
                // unset.
                if (!isTablet)
                    setContentTitle(stringRes(R.string.app_name_full))
            }
    }

    notificationBuilder?.run {
        // The bar id depends on orientation. If no bar is found, the progress is 0 and shown as
        // indeterminate.
        val progressBar: ProgressBar? = findViewById(
            if (isLandscape()) com.dorderio.app.R.id.progressBarLoadingL
            else com.dorderio.app.R.id.progressBarLoadingP
        )
        val progress = progressBar?.progress ?: 0
        setProgress(100, progress, progressBar == null)

        if (!notificationsHidden)
            // The activity's hash code is the notification id, so each post replaces the earlier
            // one instead of adding another.
            manager.notify(this@createAndShowLoadingNotification.hashCode(), build())
    }
}
