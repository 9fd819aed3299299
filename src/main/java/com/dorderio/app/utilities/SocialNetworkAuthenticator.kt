package com.dorderio.app.utilities

/** A screen that can connect a social network account: [startOAuth] signs in to [app]'s service. */
interface SocialNetworkAuthenticator {
    fun startOAuth(app: App)
}
