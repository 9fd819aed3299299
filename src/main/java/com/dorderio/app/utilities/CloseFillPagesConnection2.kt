/*
 * Same null-safe close: closeConnection runs only when the receiver is non-null.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.closeConnection

import java.net.HttpURLConnection

suspend fun HttpURLConnection?.closeFillPagesConnection2() {
    this?.closeConnection()
}
