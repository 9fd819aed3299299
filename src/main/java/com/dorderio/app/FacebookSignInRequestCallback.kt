/*
 * Packs everything a Facebook sign-in needs into a plain (RequestBody) -> Unit callback. Once a
 * request body is built, invoking the callback forwards that body, together with the stored token,
 * profile, locale and consent values, to SignIn.signInWith.
 */
package com.dorderio.app

import com.facebook.AccessToken
import okhttp3.RequestBody

private class FacebookSignInRequestCallback(
    private val signIn: SignIn,
    private val token: AccessToken,
    private val email: String,
    private val firstName: String?,
    private val lastName: String?,
    private val enteredCustomEmail: Boolean,
    private val reactivate: Boolean,
    private val languageCode: String?,
    private val countryCode: String?,
    private val emailConsent: Boolean?
) : (RequestBody) -> Unit {
    override fun invoke(requestBody: RequestBody) {
        signIn.signInWith(
            postParams = requestBody,
            token = token,
            email = email,
            firstName = firstName,
            lastName = lastName,
            enteredCustomEmail = enteredCustomEmail,
            reactivate = reactivate,
            languageCode = languageCode,
            countryCode = countryCode,
            emailConsent = emailConsent
        )
    }
}
