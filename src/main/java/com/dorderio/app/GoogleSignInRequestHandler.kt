/*
 * Adapts SignIn.signInWith to a callback that takes only the request body, binding the account,
 * reactivation flag, locale codes and email consent given at construction.
 */
package com.dorderio.app

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import okhttp3.RequestBody

private class GoogleSignInRequestHandler(
    private val signIn: SignIn,
    private val account: GoogleSignInAccount,
    private val reactivate: Boolean,
    private val languageCode: String,
    private val countryCode: String,
    private val emailConsent: Boolean?
) : (RequestBody) -> Unit {
    override fun invoke(it: RequestBody) {
        signIn.signInWith(it, account, reactivate, languageCode, countryCode, emailConsent)
    }
}
