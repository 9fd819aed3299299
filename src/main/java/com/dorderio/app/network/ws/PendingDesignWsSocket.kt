package com.dorderio.app.network.ws

import com.dorderio.app.utilities.baseHttpClient
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** The state of the pinger's web socket. */
enum class SocketState {
    CONNECTING, OPEN, CLOSED;

    fun isConnected() = this == OPEN
}

/** A text frame the server sent. */
class WebSocketMessage(val asString: String?)

/** An event ("open", "close") of [socket]. */
class WebSocketEvent(val name: String, val socket: PendingDesignWsSocket)

abstract class EventListener {
    abstract fun on(e: WebSocketEvent)
}

interface SocketMessageListener {
    fun on(me: WebSocketMessage)
}

/**
 * Builds the pinger's web socket to [url] over OkHttp, with the app's own client (its session
 * headers) on a pool of its own, so the upgrade always goes out on a new connection.
 */
class SocketBuilder private constructor(private val url: String) {
    private var timeoutMs = 0L
    private var client: OkHttpClient? = null

    companion object {
        fun create(url: String) = SocketBuilder(url)
    }

    fun timeout(time: Long, unit: TimeUnit) = apply { timeoutMs = unit.toMillis(time) }

    /** Opens the socket and waits (up to the timeout) until the server accepted or refused it. */
    fun connect(): PendingDesignWsSocket {
        val http = client ?: baseHttpClient.newBuilder().connectionPool(ConnectionPool())
            .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS).readTimeout(0, TimeUnit.MILLISECONDS)
            .build().also { client = it }
        return PendingDesignWsSocket().apply { open(http, Request.Builder().url(url).build(), timeoutMs) }
    }

    /** Drops the idle connections of this builder's pool (its client shares the app's dispatcher). */
    fun close() {
        client?.connectionPool?.evictAll()
        client = null
    }
}

/**
 * One web socket: events and text frames go to the listeners; those that come before a listener
 * is set are handed to it when it is set.
 */
class PendingDesignWsSocket {
    @Volatile
    var state = SocketState.CONNECTING
        private set
    private var webSocket: WebSocket? = null
    private val eventListeners = mutableMapOf<String, MutableList<EventListener>>()
    private val events = mutableListOf<String>()
    private var messageListener: SocketMessageListener? = null
    private val messages = mutableListOf<String>()

    internal fun open(client: OkHttpClient, request: Request, timeoutMs: Long) {
        val settled = CountDownLatch(1)
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                state = SocketState.OPEN
                settled.countDown()
                event("open")
            }

            override fun onMessage(webSocket: WebSocket, text: String) = message(text)

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = closed()

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                settled.countDown()
                closed()
            }
        })
        settled.await(if (timeoutMs > 0) timeoutMs else Long.MAX_VALUE, TimeUnit.MILLISECONDS)
    }

    private fun closed() {
        state = SocketState.CLOSED
        event("close")
    }

    private fun event(name: String) {
        val listeners = synchronized(this) {
            eventListeners[name]?.toList() ?: run { events += name; emptyList() }
        }
        listeners.forEach { it.on(WebSocketEvent(name, this)) }
    }

    private fun message(text: String) {
        val listener = synchronized(this) { messageListener ?: run { messages += text; null } }
        listener?.on(WebSocketMessage(text))
    }

    fun addEventListener(name: String, listener: EventListener): PendingDesignWsSocket {
        val missed = synchronized(this) {
            eventListeners.getOrPut(name) { mutableListOf() } += listener
            events.count { it == name }.also { events.removeAll { it == name } }
        }
        repeat(missed) { listener.on(WebSocketEvent(name, this)) }
        return this
    }

    fun setOnMessageListener(listener: SocketMessageListener) {
        val missed = synchronized(this) {
            messageListener = listener
            messages.toList().also { messages.clear() }
        }
        missed.forEach { listener.on(WebSocketMessage(it)) }
    }

    fun send(text: String) = webSocket?.send(text) == true

    fun close() {
        webSocket?.close(1000, null)
        state = SocketState.CLOSED
    }
}
