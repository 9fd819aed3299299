package com.dorderio.app.utilities

import com.dorderio.core.util.closeConnection
import java.net.HttpURLConnection

/**
 * When the connection is null, the call returns without closing anything.
 */
suspend fun HttpURLConnection?.closePingUrlConnectionSecond() {
    this?.closeConnection()
}
