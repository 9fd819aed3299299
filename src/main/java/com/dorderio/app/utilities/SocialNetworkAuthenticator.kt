package com.dorderio.app.utilities

import android.app.Activity

/** A screen that can connect a social network account: [startOAuth] signs in to [app]'s service. */
interface SocialNetworkAuthenticator {
    fun startOAuth(app: App)

    /** The screen's activity, null once it is gone. */
    val activity: Activity?

    fun setProgressVisibility(visibility: Int)

    /** The pages step: the user picks which of the [pages] signed in to connect. */
    fun selectPages(pages: List<SocialAccount>)
}
