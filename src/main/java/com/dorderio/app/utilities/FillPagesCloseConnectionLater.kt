/*
 * Closes the given connection if it is not null; the body matches fillPagesCloseConnection.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.closeConnection
import java.net.HttpURLConnection

internal val fillPagesCloseConnectionLater: suspend (HttpURLConnection?) -> Unit = { connection ->
    connection?.closeConnection()
}
