/*
 * Backend stand-in part: the stand-in's port. The JDK's HttpServer has no web sockets, so this takes
 * the connections: a web socket upgrade of GET /ws is answered here (RFC 6455: the handshake, then
 * real frames), every other connection is handed on, byte for byte, to the stand-in's HttpServer.
 */
package com.dorderio.backend

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.Executors

internal class FrontDoor(port: Int, private val httpPort: Int, private val onSocket: (WsConnection) -> Unit) {
    private val server = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "backend-front").apply { isDaemon = true } }
    /** The connections taken, closed when the door closes. */
    private val open = java.util.concurrent.ConcurrentHashMap.newKeySet<Socket>()

    val port: Int get() = server.localPort

    init {
        pool.execute {
            while (!server.isClosed) {
                val client = try { server.accept() } catch (e: IOException) { break }
                open += client
                pool.execute { serve(client) }
            }
        }
    }

    fun close() {
        server.close()
        open.forEach { it.close() }
        pool.shutdownNow()
    }

    private fun serve(client: Socket): Unit = client.use {
        try {
            val input = BufferedInputStream(client.getInputStream())
            val head = readHead(input) ?: return
            val lines = String(head, Charsets.ISO_8859_1).split("\r\n")
            val headers = lines.drop(1).filter { ':' in it }
                .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
            if (lines[0].split(' ').getOrNull(1)?.substringBefore('?') == "/ws" && headers["upgrade"].equals("websocket", true)) {
                WsConnection(client, input, headers).run {
                    accept()
                    onSocket(this)
                    readLoop()
                }
            } else splice(client, input, head)
        } catch (e: IOException) {
            // The other end went away.
        } finally {
            open -= client
        }
    }

    /** The request line and headers, up to the empty line. */
    private fun readHead(input: InputStream): ByteArray? {
        val out = ByteArrayOutputStream()
        var last = 0
        while (out.size() < 65536) {
            val b = input.read()
            if (b < 0) return null
            out.write(b)
            last = (last shl 8) or b
            if (last == 0x0d0a0d0a) return out.toByteArray()
        }
        return null
    }

    /**
     * Unlike a full HTTP proxy, this only forwards bytes: the head read above goes to the backend
     * unchanged, and no headers are added.
     */
    private fun splice(client: Socket, input: InputStream, head: ByteArray): Unit = Socket("127.0.0.1", httpPort).use { back ->
        back.tcpNoDelay = true
        back.getOutputStream().write(head)
        pool.execute {
            try {
                input.copyTo(back.getOutputStream())
                back.shutdownOutput()
            } catch (e: IOException) {
                // Closed from the other side.
            }
        }
        back.getInputStream().copyTo(client.getOutputStream())
        Unit
    }
}

/** One web socket the front door accepted: text frames in go to [onText]; [send] writes one out. */
internal class WsConnection(private val socket: Socket, private val input: InputStream, val headers: Map<String, String>) {
    @Volatile
    var onText: (String) -> Unit = {}
    private val out = socket.getOutputStream()

    val isOpen: Boolean get() = !socket.isClosed

    fun accept() {
        // The version header is not checked here; RFC 6455 has the server answer with the versions
        // it supports when the Sec-WebSocket-Version value is not 13.
        val key = headers["sec-websocket-key"] ?: throw IOException("No Sec-WebSocket-Key")
        val accept = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray())
        )
        out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
        out.flush()
    }

    fun send(text: String) = frame(0x1, text.toByteArray())

    @Synchronized
    private fun frame(opcode: Int, payload: ByteArray) {
        val head = ByteArrayOutputStream()
        head.write(0x80 or opcode)
        when {
            payload.size < 126 -> head.write(payload.size)
            payload.size < 65536 -> {
                head.write(126)
                head.write(payload.size shr 8)
                head.write(payload.size and 0xff)
            }
            else -> {
                head.write(127)
                for (i in 7 downTo 0) head.write(((payload.size.toLong() shr (8 * i)) and 0xff).toInt())
            }
        }
        out.write(head.toByteArray() + payload)
        out.flush()
    }

    /** Reads the client's (masked) frames until it closes. */
    fun readLoop() {
        val data = DataInputStream(input)
        var message = ByteArrayOutputStream()
        while (true) {
            val b0 = data.read()
            if (b0 < 0) return
            val b1 = data.readUnsignedByte()
            var length = (b1 and 0x7f).toLong()
            if (length == 126L) length = data.readUnsignedShort().toLong() else if (length == 127L) length = data.readLong()
            // Unmasked client frames are accepted here too, whereas RFC 6455 has the server close
            // the connection on a frame from the client that is not masked.
            val mask = if (b1 and 0x80 != 0) ByteArray(4).also { data.readFully(it) } else null
            val payload = ByteArray(length.toInt()).also { data.readFully(it) }
            mask?.let { m -> for (i in payload.indices) payload[i] = (payload[i].toInt() xor m[i % 4].toInt()).toByte() }
            // Binary frames (opcode 0x2) and pongs (0xA) are read and then dropped, so only text
            // reaches onText.
            when (b0 and 0x0f) {
                0x0, 0x1 -> {
                    message.write(payload)
                    if (b0 and 0x80 != 0) {
                        onText(message.toString(Charsets.UTF_8.name()))
                        message = ByteArrayOutputStream()
                    }
                }
                0x8 -> {
                    frame(0x8, payload)
                    return
                }
                0x9 -> frame(0xA, payload)
            }
        }
    }
}
