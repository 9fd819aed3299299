/*
 * Extension that cancels all notifications this app has previously shown.
 */
package com.dorderio.app.utilities

import android.app.NotificationManager

fun NotificationManager.cancelAllNotifications() = cancelAll()
