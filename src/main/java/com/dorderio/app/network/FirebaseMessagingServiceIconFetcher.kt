package com.dorderio.app.network

import android.app.Notification
import android.graphics.Bitmap
import com.dorderio.core.util.launchCoroutine
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.sync.Mutex

/**
 * Callback for the fetched large icon bitmap: when an image was loaded, launches the
 * notification update with it; a missing image is ignored.
 */
class FirebaseMessagingServiceIconFetcher(
    private val builderMutex: Mutex,
    private val largeIconUrl: String?,
    private val notificationBuilder: Notification.Builder,
    private val title: String?,
    private val body: String?,
    private val notificationId: Int
) : Lambda<Unit>(2), Function2<FirebaseMessagingService, Bitmap?, Unit> {

    override fun invoke(service: FirebaseMessagingService, icon: Bitmap?) {
        // A null bitmap stops here, so no update is launched.
        icon ?: return

        // The update runs in a coroutine launched on the service, not in this callback, and gets
        // the same builder and mutex as every other update of this notification.
        service.launchCoroutine(
            block = IconNotificationUpdate(
                builderMutex,
                largeIconUrl,
                notificationBuilder,
                icon,
                title,
                body,
                notificationId
            )
        )
    }
}
