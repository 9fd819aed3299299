/*
 * Sends a formats-changed event keyed by the message id, then a success event carrying the whole
 * message.
 */
package com.dorderio.app.network.ws

import com.dorderio.app.model.AutomationMessage
import com.dorderio.app.model.Event

internal suspend fun removePendingDesignRequestNotify(message: AutomationMessage, propagationFinished: Boolean?, refreshedFormats: Boolean?) {
    // Either flag may be null and is passed to its event unchanged.
    Event("cmdNotifyFormatsChanged", id = message.id, flag = propagationFinished).send()

    Event("cmdAutomationSuccess", data = message, flag = refreshedFormats).send()
}
