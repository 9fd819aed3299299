/*
 * Handles the result of a Facebook login: when permissions were returned and the token is usable,
 * it asks the Graph API for the user's name and email and passes the result to SignIn. The
 * progress indicator is shown while the request runs and hidden on every exit path. A missing
 * token or an empty user ID is reported and shown as a toast, and no request is made.
 */
package com.dorderio.app

import android.os.Bundle
import android.view.View
import com.dorderio.app.utilities.toastError
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.resString
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.showToast
import com.dorderio.pdf.R
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import org.json.JSONObject

class FacebookAuthenticateLambda(private val signIn: SignIn) : (AccessToken?, Collection<String>?) -> Unit {
    override fun invoke(token: AccessToken?, granted: Collection<String>?) {
        fetchFacebookProfile(token, granted)
    }

    private fun fetchFacebookProfile(token: AccessToken?, granted: Collection<String>?) {
        // Only a null permissions collection ends the flow here, with just the spinner hidden; an
        // empty collection still goes on.
        if (granted != null) {
            signIn.hostActivity.setProgressVisibility(View.VISIBLE)

            // The safe call covers a null token, so token.userId is read only once the token and
            // its string are present.
            if (token?.token == null || token.userId.isEmpty()) {
                signIn.hostActivity.setProgressVisibility(View.GONE)

                if (token?.token == null)
                    ErrorReporter.report(Exception("Facebook token disappeared"))

                // The comparison with true matters: a null token makes this expression null, so a
                // missing token is reported only once.
                if (token?.userId?.isEmpty() == true)
                    ErrorReporter.report(Exception("Facebook user ID missing"))

                signIn.hostActivity.showToast("${resString(R.string.terrible_failure)}\n${resString(R.string.please_try_again_soon)}")
            } else {
                val request = GraphRequest.newMeRequest(token) { json, response ->
                    handleFacebookMe(signIn, token, json, response)
                }
                val parameters = Bundle()
                // Limits the /me request to these three fields, which are exactly the ones
                // handleFacebookMe reads.
                parameters.putString("fields", "first_name,last_name,email")
                request.parameters = parameters
                // The callback runs later, so the spinner stays visible until handleFacebookMe
                // hides it.
                request.executeAsync()
            }
        } else {
            signIn.hostActivity.setProgressVisibility(View.GONE)
        }
    }

    companion object {
        private fun handleFacebookMe(signIn: SignIn, token: AccessToken, json: JSONObject?, response: GraphResponse?) {
            signIn.hostActivity.setProgressVisibility(View.GONE)

            val email = json?.optStringOrNull("email")
            val firstName = json?.optStringOrNull("first_name")
            val lastName = json?.optStringOrNull("last_name")

            when {
                // When toastError returns true, the flow is only marked with "fb" and false, and
                // no sign-in follows.
                response != null && response.toastError(signIn.hostActivity) -> {
                    signIn.setNewUserFlow("fb", false)
                }
                json == null -> {
                    val message = response?.rawResponse ?: "No response from Graph API"

                    ErrorReporter.reportMessage("Invalid Facebook response: $message")

                    signIn.showCantSignInDialog("fb", "facebook_error", null, token = token.token, error = Exception(message))
                }
                else -> {
                    // A missing email falls back to the stored user_email only in the recovery
                    // flow; otherwise null is passed on.
                    signIn.signInWithFacebookDefaults(token,
                        email ?: if (signIn.recoveryFlow) getDefaultPreferences().getString("user_email", null) else null,
                        firstName, lastName)
                }
            }
        }
    }
}
