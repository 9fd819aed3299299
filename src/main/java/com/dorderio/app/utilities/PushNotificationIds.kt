package com.dorderio.app.utilities

import com.dorderio.app.Dorderio

/** The Android ids of the pushes the app left in the tray; the app's icon badge counts them. */
private val trayNotificationIds = mutableSetOf<Int>()

/** A push is shown in the tray under [notificationId]. */
fun addNotificationId(notificationId: Int) = synchronized(trayNotificationIds) {
    trayNotificationIds += notificationId
    Dorderio.setBadgeCount(trayNotificationIds.size)
}

/** The push under [notificationId] is no longer in the tray. */
fun clearNotificationId(notificationId: Int) = synchronized(trayNotificationIds) {
    trayNotificationIds -= notificationId
    Dorderio.setBadgeCount(trayNotificationIds.size)
}
