/*
 * Logs every incoming socket message, then launches handleMessage for it in the given scope on the
 * IO dispatcher, so onMessage returns without waiting.
 */
package com.dorderio.app.network.ws

import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchOnDispatcher
import kotlinx.coroutines.CoroutineScope

class MessageListener(private val scope: CoroutineScope) : WsMessageListener {
    override fun onMessage(data: String) {
        ErrorReporter.log("PendingDesignWsPinger socket on message $data")
        scope.launchOnDispatcher(ioDispatcher(), { handleMessage(data) })
    }
}
