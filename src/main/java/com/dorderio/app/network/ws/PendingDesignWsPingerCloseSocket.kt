/*
 * Closes the pinger's current socket, if any, and then clears the stored reference.
 */
package com.dorderio.app.network.ws

import com.dorderio.core.util.ErrorReporter

internal suspend fun PendingDesignWsPinger.closeSocketBody() {
    ErrorReporter.log("PendingDesignWsPinger closeSocket")

    socket?.close()
    socket = null
}
