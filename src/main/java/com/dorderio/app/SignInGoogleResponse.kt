/*
 * Interprets the server's reply to a Google sign-in or registration request. An unexpected status
 * leads to a dialog chosen by its code, to a recovery re-entry, or to a new attempt with the
 * Google account. An expected status continues the sign-in in a coroutine.
 */
package com.dorderio.app

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.formatResponseBody
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.createDialogWithResourceMessage
import com.dorderio.core.util.launchOnScope
import com.dorderio.core.util.showAlertDialog
import com.dorderio.pdf.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import okhttp3.RequestBody
import org.json.JSONObject

internal inline fun SignIn.handleGoogleSignInResponse(response: ApiResponse<JSONObject>, reactivate: Boolean, newUser: Boolean,
        account: GoogleSignInAccount, languageCode: String?, countryCode: String?, postParams: RequestBody, emailConsent: Boolean?) {
    val ctx = hostActivity.applicationContext

    val json = response.body

    // Success needs a body plus 202 when an existing user is reactivated, and 200 in every other
    // case; for example, reactivate with newUser true expects 200.
    if (!(json != null && response.code == (if (reactivate && !newUser) 202 else 200))) {
        // The range is inclusive, so 500 goes to the branches below, while 302 or 503 shows the
        // can't-connect dialog.
        if (response.code !in 400..500) {
            showCantConnectToServersDialog("g", json, response.code, account.email, newUser, account.idToken, account.givenName)
        } else {
            when {
                response.code == 423 && !newUser -> {
                    hostActivity.createDialogWithResourceMessage(R.string.your_account_is_currently_deactivated_reactivate_now_q, R.string.reactivate_account_q,
                        SignInConfirmDialog(this, postParams, account, languageCode, countryCode, emailConsent, newUser)
                    ).showAlertDialog()
                }
                // A 409 whose message contains "delet", in any case, skips this branch and reaches
                // the generic error branch.
                response.code == 409 && (json == null || json.optString("message")?.contains("delet", true) != true) ->
                    showRegisterWithExistingEmailDialog("g", account.email)
                response.code == 404 && !newUser -> {
                    // A 404 does nothing when isIdle is true.
                    if (!isIdle) {
                        if (recoveryFlow) {
                            showCantSignInDialog("g", "user_does_not_exist_anymore", account.email) {
                                enter(false)
                            }
                        } else {
                            handleGoogleAccount(account)
                        }
                    }
                }
                else -> {
                    ErrorReporter.report(Exception("Failed to ${if (newUser) "register" else "sign in"}: ${response.code} - ${formatResponseBody(response.body)}"))

                    showCantSignInDialog("g", response.code.toString(), account.email, newUser,
                        account.idToken, givenName = account.givenName)
                }
            }

            // Runs after every branch in 400..500; the can't-connect path leaves the spinner as it
            // is.
            hostActivity.setProgressVisibility(View.GONE)
        }

        return
    }

    // If isIdle is true or the recovery check fails, the response is dropped and nothing further
    // happens.
    if (!isIdle && checkLoginRecoverySameUser("g", json, account.email)) {
        // New users continue in the app-wide scope, returning users in the activity's scope
        launchOnScope(scope = if (newUser) Dorderio.applicationScope else hostActivity.lifecycleScope) {
            signInWithGoogleAccount(ctx, response, newUser, languageCode, countryCode, account, this@handleGoogleSignInResponse)
        }
    }
}
