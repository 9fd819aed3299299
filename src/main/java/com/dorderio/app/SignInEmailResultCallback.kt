package com.dorderio.app

import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.utilities.logOut
import com.dorderio.core.util.toEmailOrNull

/**
 * Handles a failed email sign-in, depending on whether the user needs to go online.
 */
private class SignInEmailResultCallback(
    private val signIn: SignIn,
    private val flow: String,
    private val newUser: Boolean,
    private val response: UserDetailsResponse,
    private val email: String
) : (Boolean) -> Unit {
    override fun invoke(userNeedsToGoOnline: Boolean) {
        signIn.hostActivity.setProgressVisibility(8)
        if (userNeedsToGoOnline) {
            signIn.setNewUserFlow(flow, newUser)
            signIn.hostActivity.logOut()
        } else {
            signIn.showCantSignInDialog(
                requestId = flow,
                title = (response as UserDetailsResponse.Fail).errorResult?.b.toString(),
                emailOrNull = toEmailOrNull(email),
                newTeam = newUser
            ) {
                signIn.hostActivity.logOut()
            }
        }
    }
}
