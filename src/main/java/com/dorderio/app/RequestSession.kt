package com.dorderio.app

import com.dorderio.app.utilities.currentUserToken

/** The session a request is made in: the signed-in user's token against the environment's server. */
object RequestSession {
    fun token(): String? = currentUserToken

    fun sessionId(): String? = currentUserToken

    fun baseUrl(): String = AppEnvironment.baseUrl
}
