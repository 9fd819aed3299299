/*
 * Suspending close helper; a null connection is ignored without calling closeConnection.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.closeConnection

import java.net.HttpURLConnection

suspend fun HttpURLConnection?.closeFillPagesConnection3() {
    this?.closeConnection()
}
