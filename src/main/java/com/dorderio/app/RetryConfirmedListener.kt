/*
 * Dialog callback that retries an email sign-in. When invoked, it shows the host activity's
 * progress indicator. It then resends the already-built request body to SignIn.signInWith with the
 * same credentials and error handlers, passing true where the first attempt passes false.
 */
package com.dorderio.app

import android.content.DialogInterface
import android.view.View
import okhttp3.RequestBody

internal class RetryConfirmedListener(
    private val signIn: SignIn,
    private val postParams: RequestBody,
    private val email: String,
    private val password: String?,
    private val firstName: String?,
    private val onInvalidEmail: ((String) -> Unit)?,
    private val onUserDoesNotExist: ((String) -> Unit)?,
    private val onWrongCredentials: (String) -> Unit
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        signIn.hostActivity.setProgressVisibility(View.VISIBLE)
        signIn.signInWith(postParams, email, password, firstName, true, onInvalidEmail, onUserDoesNotExist, onWrongCredentials)
    }
}
