package com.dorderio.app.network.ws

/** Hears a text frame of the pinger's socket. */
interface WsMessageListener {
    fun onMessage(data: String)
}
