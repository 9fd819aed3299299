/*
 * Turns a OneSignal notification into a callback on a Context that passes the notification's
 * additionalData to Dorderio.openNotification, so calling invoke and calling openNotification do
 * the same thing.
 */
package com.dorderio.app

import android.content.Context
import com.onesignal.OSNotification

class NotificationOpenedHandler(private val notification: OSNotification) : (Context) -> Unit {
    fun openNotification(context: Context) = Dorderio.openNotification(context, notification.additionalData)

    override fun invoke(context: Context) = openNotification(context)
}
