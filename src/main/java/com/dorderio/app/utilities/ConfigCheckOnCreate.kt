/*
 * Coroutine body that sets the subscription helper's connected flag only when the connection check
 * succeeds and otherwise leaves it unchanged.
 */
package com.dorderio.app.utilities

import com.dorderio.app.Dorderio
import kotlinx.coroutines.CoroutineScope

private class ConfigCheckOnCreate(private val iab: SubscriptionIab) : (suspend CoroutineScope.() -> Unit) {
    override suspend fun invoke(scope: CoroutineScope) {
        if (Dorderio.connectionChecker.checkConnection())
            iab.connected = true
    }
}
