/*
 * Ends a sign-in whose user details could not be fetched. It hides the progress indicator first,
 * then takes one of two branches, and both end in a logout: it either restarts the new-user flow,
 * or shows a can't-sign-in dialog whose callback logs out.
 */
package com.dorderio.app

import android.view.View
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.utilities.logOut
import com.dorderio.app.utilities.isValidEmail

private class SignInEmailResultCallback(
    private val signIn: SignIn,
    private val flow: String,
    private val newUser: Boolean,
    private val response: UserDetailsResponse,
    private val email: String
) : (Boolean) -> Unit {
    override fun invoke(userNeedsToGoOnline: Boolean) {
        signIn.hostActivity.setProgressVisibility(View.GONE)
        if (userNeedsToGoOnline) {
            // The flow and new-user flag are recorded before logging out.
            signIn.setNewUserFlow(flow, newUser)
            signIn.hostActivity.logOut()
        } else {
            signIn.showCantSignInDialog(
                flow = flow,
                reason = (response as UserDetailsResponse.Fail).errorResult?.status.toString(),
                email = email.takeIf { isValidEmail(it) },
                newUser = newUser
            ) {
                signIn.hostActivity.logOut()
            }
        }
    }
}

/** Goes on after the user's details could not be fetched in a sign-in with [email] (see SignInEmailResultCallback). */
internal fun SignIn.continueLoginRecovery(userNeedsToGoOnline: Boolean, flow: String, newUser: Boolean, response: UserDetailsResponse, email: String?) =
    SignInEmailResultCallback(this, flow, newUser, response, email.orEmpty())(userNeedsToGoOnline)
