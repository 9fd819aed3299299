package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dorderio.app.SignIn
import com.dorderio.core.base.getDefaultEditor
import com.dorderio.stubs.GoogleSignInStandIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/**
 * A Google sign-in of a sign-in screen (the account chooser answers through the screen's
 * activity result), and the state of the Google sign-in on this device, and signing out of it.
 * Null flags are not known yet.
 */
class GoogleAuthentication {
    private var pendingAccount: GoogleSignInAccount? = null

    /** Asks for the Google account; the answer comes back as the activity's result [RC_SIGN_IN]. */
    fun signIn(activity: Activity) {
        pendingAccount = GoogleSignInStandIn.signIn()
        (activity as? SignIn)?.onActivityResult(
            RC_SIGN_IN, if (pendingAccount != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, null
        )
    }

    /** The account the Google sign-in answered with; null for another request or a cancelled one. */
    @Suppress("UNUSED_PARAMETER")
    fun handleSignInResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): GoogleSignInAccount? {
        if (requestCode != RC_SIGN_IN)
            return null
        val account = pendingAccount.takeIf { resultCode == Activity.RESULT_OK }
        pendingAccount = null
        if (account != null) {
            signedIn = true
            staySignedOut = false
        }
        return account
    }

    companion object {
        const val RC_SIGN_IN = 9001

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
}
