/*
 * Shows the can't-sign-in dialog for a failed Facebook sign-in, passing flow "fb", reason
 * "android_error", the raw token string and the error.
 */
package com.dorderio.app

import com.facebook.AccessToken

private suspend fun SignIn.onFacebookSignInError(
    email: String,
    newUser: Boolean,
    token: AccessToken,
    firstName: String?,
    error: Throwable
) {
    showCantSignInDialog(
        flow = "fb",
        reason = "android_error",
        email = email,
        newUser = newUser,
        token = token.token,
        givenName = firstName,
        error = error
    )
}
