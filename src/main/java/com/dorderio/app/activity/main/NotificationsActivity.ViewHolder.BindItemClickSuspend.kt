/*
 * Opens the conversion data for a notification's URL from inside a coroutine.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.InAppNotification
import com.dorderio.app.utilities.openConversionData
import com.dorderio.app.utilities.toConversionDataUrl

internal class BindItemClickSuspend(
    private val item: InAppNotification, 
    private val activity: NotificationsActivity
) : suspend ()->Unit {
    override suspend fun invoke() {
        // The key is never null. It is empty when the URL is null or when toConversionDataUrl
        // returns null.
        val key = item.url?.let { it.toConversionDataUrl() ?: "" }.orEmpty()

        activity.openConversionData(key)
    }
}
