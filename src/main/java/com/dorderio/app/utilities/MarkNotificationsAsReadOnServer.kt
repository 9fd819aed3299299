/*
 * Tells the server how many notifications were viewed. On success it marks the given list read,
 * zeroes the app-wide unread count and refreshes notifications on the IO dispatcher. On failure it
 * only reports.
 */
package com.dorderio.app.utilities

import com.dorderio.app.Dorderio
import com.dorderio.app.model.InAppNotification
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.ioDispatcher
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.FormBody

suspend fun markNotificationsAsReadOnServer(viewedCount: Int, notifications: List<InAppNotification>?) =
    notificationsMutex().withLock {
        val body = FormBody.Builder()
            .add("notification_time", System.currentTimeMillis().toString())
            .add("notification_howmany", viewedCount.toString())
            .build()

        val response = Dorderio.repository.sendRequest("inkive/notifedviewed", body)
        // A missing body, or a success flag that is missing or false, counts as failure.
        val ok = response.json?.optBoolean("success") == true

        if (ok) {
            // Only unviewed items are touched, and a null list is skipped.
            notifications?.asSequence()?.filter { !it.viewed }?.forEach { it.viewed = true }
            Dorderio.inAppNotificationCount = 0

            withContext(ioDispatcher()) {
                refreshInAppNotifications()
            }

            ErrorReporter.log("notifs updated on server successfully")
        }
        else
            ErrorReporter.report("NOTIFS VIEWED UPDATE ON SERVER FAILED ${response.message}")
    }
