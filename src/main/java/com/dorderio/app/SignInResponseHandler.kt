/*
 * Reads the server's answer to an email sign-in and routes it. A success starts post-login work in
 * a coroutine, codes from 400 to 500 choose a callback or dialog, and anything else counts as a
 * connection failure. The caller's callbacks decide how the screen reacts to bad input, and the
 * original request body is kept so a deactivated account can be retried once the user agrees.
 */
package com.dorderio.app

import android.content.Context
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.describeResponse
import com.dorderio.app.utilities.GoogleAuthentication
import com.dorderio.core.base.addDoubleQuotes
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.launchIo
import com.dorderio.core.util.okButton
import com.dorderio.core.util.setNegativeButton
import com.dorderio.core.util.setPositiveButton
import com.dorderio.core.util.showCompat
import com.dorderio.pdf.R
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Handles the result of an email sign-in request and dispatches
 * to the appropriate sign-in or error-handling flow.
 */
internal suspend fun SignIn.handleSignInResponse(
    response: ApiResponse<JSONObject>,
    reactivate: Boolean,
    email: String,
    onInvalidEmail: ((email: String) -> Unit)?,
    onWrongCredentials: (email: String) -> Unit,
    onUserDoesNotExist: ((email: String) -> Unit)?,
    firstName: String?,
    password: String?,
    postParams: RequestBody
) {
    // Only a 200 with a body (or a 202 when reactivating) counts as success; a 200 during
    // reactivation, a 302, a 503 or a 200 without a body all end in the connection-error dialog.
    when {
        response.body != null && response.code == if (reactivate) 202 else 200 -> {
            // Sign in success
            val context = hostActivity.applicationContext
            // Nothing happens unless the screen is not idle and the recovery check accepts the
            // returned account for this email.
            if (!isIdle && checkLoginRecoverySameUser("email", response.body, email)) {
                // The application context is read before launching, so the coroutine doesn't need
                // hostActivity to get it.
                launchIo(scope = hostActivity.lifecycleScope) {
                    onSignInSuccess(context, response, password, email, firstName)
                }
            }
        }
        // The range includes both ends, so 500 lands here and reaches the reporting branch below.
        response.code in 400..500 -> {
            // Sign in error
            if (GoogleAuthentication.signedIn == true && GoogleAuthentication.staySignedOut == false)
                // Both flags are nullable, so a null signedIn or staySignedOut leaves the Google
                // state unchanged.
                GoogleAuthentication.staySignedOut = true

            hostActivity.setProgressVisibility(View.GONE)
            when (response.code) {

                400, 401 -> {
                    setNewUserFlow("email", false)
                    // Only a 400 with exactly this message uses onInvalidEmail, and it falls back
                    // to onWrongCredentials when that is null; a 401 always means wrong
                    // credentials.
                    if (response.code == 400 && response.body?.optString("message") == "Not a valid email")
                        (onInvalidEmail ?: onWrongCredentials)(email)
                    else
                        onWrongCredentials(email)
                }

                409 -> {
                    setNewUserFlow("email", false)

                    alertCompat(
                        hostActivity,
                        R.string.for_security_reasons_weve_sent_an_email_to_s_etc.addDoubleQuotes(email)
                    ) {
                        okButton { }
                    }.showCompat()
                }

                404 -> {
                    // Without a handler, an unknown user is treated as wrong credentials.
                    if (onUserDoesNotExist != null) {
                        onUserDoesNotExist(email)
                    } else {
                        setNewUserFlow("email", false)
                        onWrongCredentials(email)
                    }
                }

                423 -> {
                    alertCompat(
                        hostActivity,
                        R.string.your_account_is_currently_deactivated_reactivate_now_q,
                        R.string.reactivate_account_q
                    ) {
                        // Yes resends the same postParams with the original callbacks, and No only
                        // closes the dialog.
                        setPositiveButton(R.string.yes, RetryConfirmedListener(
                            this@handleSignInResponse, postParams, email, password, firstName,
                            onInvalidEmail, onUserDoesNotExist, onWrongCredentials
                        ))

                        setNegativeButton(R.string.no) { }
                    }.showCompat()
                }

                else -> {
                    // Covers the other codes from 400 to 500, such as 403 or 500, which are
                    // reported and then shown with the code as the reason.
                    ErrorReporter.report(Exception("Failed to sign in: ${response.code} - ${describeResponse(response.body)}"))
                    showCantSignInDialog(
                        flow = "email",
                        reason = response.code.toString(),
                        email = email,
                        givenName = firstName
                    )
                }
            }
        }
        else -> // Connection error
            showCantConnectToServersDialog("email", response.body, response.code, email, givenName = firstName)
    }
}

private suspend fun ActivityRef<SignIn>.onSignInSuccess(
    context: Context,
    response: ApiResponse<JSONObject>,
    password: String?,
    email: String,
    firstName: String?
) {
    // If the activity is gone, the sign-in result is dropped.
    val signIn = get() ?: return
    SignInWithEmailAsync(context, response, password, signIn, email, firstName)(this)
}
