package com.dorderio.app.network.ws

/** Hears an event of the pinger's socket (OpenListener: "open"), with the data it carries, if any. */
interface WsEventListener {
    fun onEvent(data: String?)
}
