/*
 * Cancels the notification posted under the company id, converted to Int.
 */
package com.dorderio.app.fragments.tour

import android.app.NotificationManager

/**
 * toInt keeps only the low 32 bits of the id.
 */
suspend fun NotificationManager.cancelSuccessNotification(companyId: Long) =
    cancel(companyId.toInt())
