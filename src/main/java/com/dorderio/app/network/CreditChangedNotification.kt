/*
 * Announces a credit change by posting a named command event.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Event

class CreditChangedNotification {

    suspend operator fun invoke() {
        Event("cmdNotifyCreditChanged").post()
    }

}
