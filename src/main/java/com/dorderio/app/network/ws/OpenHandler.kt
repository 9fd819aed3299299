/*
 * On socket open, logs, runs the optional onOpen callback, then notifies PendingDesignWsPinger, in
 * that order.
 */
package com.dorderio.app.network.ws

import com.dorderio.core.util.ErrorReporter

internal suspend fun handleOpen(onOpen: (suspend () -> Unit)?) {
    ErrorReporter.log("PendingDesignWsPinger socket on EVENT_OPEN")
    onOpen?.invoke()
    PendingDesignWsPinger.onSocketOpened()
}
