/*
 * Provides a suspend lambda that starts NotificationService with the receiving Dorderio instance.
 */
package com.dorderio.app

import com.dorderio.app.network.NotificationService

val Dorderio.startNotificationService: suspend () -> Unit
    get() = {
        NotificationService.start(this)
    }
