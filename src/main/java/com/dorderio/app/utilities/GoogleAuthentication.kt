package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.base.getDefaultEditor

/**
 * The state of the Google sign-in on this device, and signing out of it. Null flags are not
 * known yet.
 */
object GoogleAuthentication {
    /** Email sign-in works for the account (false after a Google-only account was found). */
    var emailLoginAvailable: Boolean? = null

    var emailLoginFailed = false

    var signedIn: Boolean? = null

    /** Google sign-in is not offered again by itself. */
    var staySignedOut: Boolean? = null

    /** Forgets the Google account that signed in here. */
    @Suppress("UNUSED_PARAMETER")
    fun signOut(context: Context?) {
        getDefaultEditor().remove("userProfileKeyGoogleToken").apply()
        signedIn = false
    }
}
