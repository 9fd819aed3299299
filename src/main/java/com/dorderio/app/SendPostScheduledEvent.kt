/*
 * Coroutine block that sends the cmdPostScheduled event and can be passed straight to withContext.
 */
package com.dorderio.app

import com.dorderio.app.model.Event
import kotlinx.coroutines.CoroutineScope

val sendPostScheduledEvent: suspend CoroutineScope.() -> Unit = {
    Event("cmdPostScheduled").send()
}
