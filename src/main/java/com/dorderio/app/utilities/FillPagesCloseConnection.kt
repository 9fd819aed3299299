/*
 * Closes the connection when one is given; a null connection does nothing.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.closeConnection
import java.net.HttpURLConnection

internal val fillPagesCloseConnection: suspend (HttpURLConnection?) -> Unit = { connection ->
    connection?.closeConnection()
}
