/*
 * Reacts to a socket open event by launching handleOpen with the optional callback on the main
 * dispatcher, ignoring the event data.
 */
package com.dorderio.app.network.ws

import com.dorderio.core.util.mainDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OpenListener(private val scope: CoroutineScope, private val onOpen: (suspend () -> Unit)?) : WsEventListener {
    override fun onEvent(data: String?) {
        scope.launch(mainDispatcher()) {
            handleOpen(onOpen)
        }
    }
}
