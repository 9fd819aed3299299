/*
 * Reports whether the id appears in the collection that
 * NotificationService.Companion.getServicesToKillByNotificationId returns.
 */
package com.dorderio.app.activity;

import com.dorderio.app.network.NotificationService;

public final class NotificationLookup {
    public static boolean containsNotification(NotificationService.Companion companion, String id) {
        return NotificationService.Companion.getServicesToKillByNotificationId().contains(id);
    }
}
