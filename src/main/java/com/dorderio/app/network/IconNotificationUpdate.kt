package com.dorderio.app.network

import android.app.Notification
import android.graphics.Bitmap
import com.dorderio.app.Dorderio
import com.dorderio.core.util.notificationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Shows the push notification [notificationId] again with the [icon] fetched from [largeIconUrl] as its large icon. */
class IconNotificationUpdate(
    private val builderMutex: Mutex,
    private val largeIconUrl: String?,
    private val notificationBuilder: Notification.Builder,
    private val icon: Bitmap,
    private val title: String?,
    private val body: String?,
    private val notificationId: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // One update of this builder at a time, so a later one never shows an older state.
        builderMutex.withLock {
            notificationBuilder.setLargeIcon(icon).setContentTitle(title).setContentText(body)
            Dorderio.app.notificationManager.notify(notificationId, notificationBuilder.build())
        }
    }
}
