package com.dorderio.app.network

/** State shared by the network calls. */
object NetworkUtils {

    /** When the user last signed in or signed up (ms): a 403 on a call sent before it is worth a retry. */
    @Volatile
    @JvmStatic
    var lastSignInMillis = 0L

    @JvmStatic
    fun responseToString(result: Any?): String = describeResponse(result)
}
