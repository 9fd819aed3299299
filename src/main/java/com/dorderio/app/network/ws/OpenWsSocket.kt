/*
 * Builds a new socket from the pinger's builder and attaches its open and message listeners on the
 * given scope. It then stores the socket on the pinger and connects it, returning null if the
 * builder produced none.
 */
package com.dorderio.app.network.ws

import com.dorderio.core.util.ErrorReporter

import kotlinx.coroutines.CoroutineScope

internal suspend fun PendingDesignWsPinger.openWsSocket(
    scope: CoroutineScope,
    onOpen: suspend () -> Unit,
): PendingDesignWsSocket? {
    ErrorReporter.log("PendingDesignWsPinger openWsSocket")

    val socket = socketBuilder.build().apply {
        attachOpenListener(scope, onOpen)
        setMessageListener(scope)
        PendingDesignWsPinger.socket = this
    }

    return socket?.connect()
}
