/*
 * Starts an email sign-in. It shows progress and asks SignIn to build the auth request. The
 * callback then hands the built request body to signInWith with the same handlers.
 */
package com.dorderio.app

import android.view.View
import kotlin.jvm.internal.Ref

internal class SignInWithEmailAction(
    private val signIn: SignIn,
    private val email: Ref.ObjectRef<String>,
    private val password: String,
    private val autoFillPassword: String,
    private val firstName: String,
    private val onInvalidEmail: (String) -> Unit,
    private val onUserDoesNotExist: (String) -> Unit,
    private val onWrongCredentials: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        signIn.hostActivity.setProgressVisibility(View.VISIBLE)
        // The email is read from the shared reference at each invoke, so a value changed after
        // construction is the one sent.
        signIn.buildAuthRequest(email = email.element, password = password, hashedPassword = autoFillPassword) {
            signIn.signInWith(it, email.element, password, firstName, false,
                onInvalidEmail, onUserDoesNotExist, onWrongCredentials)
        }
    }
}
