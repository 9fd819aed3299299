/*
 * Suspending extension that closes a connection; a null receiver skips closeConnection entirely.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.closeConnection

import java.net.HttpURLConnection

suspend fun HttpURLConnection?.closeFillPagesConnection() {
    this?.closeConnection()
}
