/*
 * Posts the cmdNotifyFetchingCredit event when invoked; the scope receiver is unused.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Event
import kotlinx.coroutines.CoroutineScope

internal class FetchCreditNotification {
    suspend operator fun CoroutineScope.invoke() {
        Event("cmdNotifyFetchingCredit").post()
    }
}
