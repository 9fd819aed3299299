/*
 * Sends a single cmdNewNotifications event from inside a coroutine scope.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Event
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.postNewNotifications() {
    Event("cmdNewNotifications").send()
}
