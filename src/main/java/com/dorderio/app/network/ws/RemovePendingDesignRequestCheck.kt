/*
 * Closes the pinger's socket only when no pending design requests remain.
 */
package com.dorderio.app.network.ws

import com.dorderio.app.utilities.TemplateAutomation

internal suspend fun PendingDesignWsPinger.removePendingDesignRequestCheck() {
    if (TemplateAutomation.pendingDesignRequests().isEmpty())
        closeSocket()
}
