package com.dorderio.app.utilities

import com.dorderio.core.util.closeConnection
import java.net.HttpURLConnection

/**
 * Receiver is non-null, so callers must hold an opened connection first.
 */
suspend fun HttpURLConnection.closePingUrl() {
    closeConnection()
}
