package com.dorderio.app

import android.content.Context
import com.onesignal.g2_2

/**
 * Implements (Context) -> Unit, so an instance can be passed wherever a context callback is
 * expected.
 */
class NotificationOpenedHandler(private val notification: g2_2) : (Context) -> Unit {
    fun openNotification(context: Context) = Dorderio.openFromNotificationData(context, notification.e())

    /**
     * Calling the handler like a function opens the notification.
     */
    override fun invoke(context: Context) = openNotification(context)
}
