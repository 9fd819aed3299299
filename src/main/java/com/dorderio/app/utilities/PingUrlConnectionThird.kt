package com.dorderio.app.utilities

import com.dorderio.core.util.closeConnection
import java.net.HttpURLConnection

/**
 * Null connections are ignored; only a present connection gets closed here.
 */
suspend fun HttpURLConnection?.closePingUrlConnectionThird() {
    this?.closeConnection()
}
