package com.dorderio.app.utilities

import com.dorderio.core.util.closeConnection
import java.net.HttpURLConnection

/**
 * Nullable receiver, so callers may pass a never-opened connection; null does nothing.
 */
suspend fun HttpURLConnection?.closePingForExistingLink() {
    this?.closeConnection()
}
