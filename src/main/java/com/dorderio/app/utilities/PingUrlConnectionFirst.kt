package com.dorderio.app.utilities

import com.dorderio.core.util.closeConnection
import java.net.HttpURLConnection

/**
 * A null receiver skips closing, so callers need no null check.
 */
suspend fun HttpURLConnection?.closePingUrlConnectionFirst() {
    this?.closeConnection()
}
