/*
 * Routes the server's reply to a Facebook sign in, registration or reactivation request to one
 * outcome. A matching success code with JSON stores the Facebook token and email in the default
 * preferences, then saves the session, and then fetches companies on the UI context to continue.
 * Codes from 400 to 500 lead to one of these: a reactivation prompt, a request for an email, an
 * existing-email dialog, another pass through handleFacebookToken, or an error report and dialog.
 * Any other reply shows the can't-connect dialog. SignIn supplies every dialog and follow-up
 * request, and its isIdle and recoveryFlow state decide whether and how to act.
 */
package com.dorderio.app

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.parseErrorMessage
import com.dorderio.app.utilities.saveSession
import com.dorderio.app.utilities.signOut
import com.dorderio.core.base.getDefaultEditor
import com.dorderio.core.base.getStringRes
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.logException
import com.dorderio.core.util.noButton
import com.dorderio.core.util.reportError
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.withUiContext
import com.dorderio.core.util.yesButton
import com.dorderio.pdf.R
import com.facebook.AccessToken
import okhttp3.RequestBody
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException

/**
 * Handles the server response to a Facebook sign in or registration request.
 */
internal suspend fun handleFacebookSignInResponse(
    signIn: SignIn,
    response: ApiResponse<JSONObject>,
    reactivate: Boolean,
    newUser: Boolean,
    email: String?,
    token: AccessToken,
    firstName: String?,
    lastName: String?,
    enteredCustomEmail: Boolean,
    languageCode: String?,
    countryCode: String?,
    emailConsent: Boolean?,
    postParams: RequestBody
) {
    when {
        // Reactivating an existing account expects 202 and every other request expects 200. For
        // example, with reactivate true and newUser false, a 200 reply misses this branch and,
        // being below 400, ends in the can't-connect dialog.
        response.json != null && response.responseCode == (if (reactivate && !newUser) HttpURLConnection.HTTP_ACCEPTED else HttpURLConnection.HTTP_OK) -> {
            val application = signIn.hostActivity.applicationContext
            if (!signIn.isIdle && signIn.checkLoginRecoverySameUser("fb", response.json as JSONObject, email)) {
                // New users run in the application scope, so the setup outlives the activity.
                // Existing users run in the activity's lifecycle scope and are cancelled with it.
                signIn.doAsync(scope = if (newUser) Dorderio.applicationScope else signIn.hostActivity.lifecycleScope) {
                    val error: Throwable? = try {
                        // Store the session so the profile can be loaded
                        val editor = getDefaultEditor()
                        editor.putString("userProfileKeyFacebookToken", token.token)
                        if (email != null)
                            editor.putString("user_email", email)
                        else
                            editor.remove("user_email")
                        // Removing the Google token leaves Facebook as the only stored provider
                        // token.
                        editor.remove("userProfileKeyGoogleToken")
                        editor.apply()
                        saveSession(application, response.json, null, databaseWipedAlready = false, resyncCurrentUser = true)
                        withUiContext {
                            signIn.fetchCompaniesAndProceed("fb", newUser)
                        }
                        null
                    } catch (t: Throwable) {
                        // Cancellation is rethrown so a stopped coroutine is not reported as a
                        // failed sign in.
                        if (t is CancellationException) throw t
                        logException(Log.ERROR, t)
                        t
                    }
                    if (error != null) {
                        // Outside the recovery flow, a failed setup clears the partly saved
                        // session before the dialog is shown.
                        if (!signIn.recoveryFlow)
                            signOut(application)
                        withUiContext {
                            signIn.showCantSignInDialog("fb", if (newUser) "registration" else "login", email, newUser, token.token, givenName = firstName, error = error)
                        }
                    }
                }
            }
        }

        // The range is inclusive, so 500 is handled here but 503 falls to the can't-connect
        // dialog.
        response.responseCode in HttpURLConnection.HTTP_BAD_REQUEST..HttpURLConnection.HTTP_INTERNAL_ERROR -> {
            when {
                // 423 for an existing user means a deactivated account. Answering yes repeats the
                // request with reactivate set to true, so the success branch then expects 202.
                response.responseCode == 423 && !newUser ->
                    signIn.hostActivity.alertCompat(R.string.your_account_is_currently_deactivated_reactivate_now_q, R.string.reactivate_account_q) {
                        yesButton(R.string.yes) {
                            signIn.hostActivity.setProgressVisibility(View.VISIBLE)
                            signIn.signInWith(postParams, token, email, firstName, lastName, enteredCustomEmail, true, languageCode, countryCode, emailConsent, newUser)
                        }

                        // Declining only closes the dialog, because the progress indicator is
                        // already hidden below.
                        noButton(R.string.no) { }
                    }.showAlertDialog()

                response.responseCode == HttpURLConnection.HTTP_BAD_REQUEST ||
                response.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    signIn.setNewUserFlow("fb", newUser)

                    // In recovery the user cannot supply another email, so the activity finishes
                    // once the dialog is dismissed.
                    when {
                        signIn.recoveryFlow -> signIn.showCantSignInDialog("fb", "invalid_email", email, onDismiss = { signIn.hostActivity.finish() })
                        else -> signIn.requestEmailForSignInWith(
                            token,
                            firstName,
                            lastName,
                            if (enteredCustomEmail && response.responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                                val json = response.json

                                // The invalid-email text appears only when the user typed a custom
                                // email and the 400 message is exactly "Not a valid email". A null
                                // json gives a null string, which is not equal, so the Facebook
                                // text is used.
                                if (json?.optString("message").equals("Not a valid email"))
                                    getStringRes(R.string.please_enter_a_valid_email_address)
                                else
                                    getStringRes(R.string.could_not_get_email_from_fb)
                            } else {
                                getStringRes(R.string.could_not_get_email_from_fb)
                            },
                            languageCode,
                            countryCode,
                            emailConsent
                        )
                    }
                }

                // A conflict is only reported as an error when the message is about a deleted account
                response.responseCode == HttpURLConnection.HTTP_CONFLICT &&
                response.json?.optString("message")?.contains("delet", true) != true ->
                    signIn.showRegisterWithExistingEmailDialog("fb", email)

                // A 404 for an existing user is ignored while idle. Otherwise, in recovery the
                // activity finishes after the dialog, and outside recovery the token is passed
                // again to handleFacebookToken.
                !newUser && response.responseCode == HttpURLConnection.HTTP_NOT_FOUND -> {
                    if (!signIn.isIdle)
                        if (signIn.recoveryFlow)
                            signIn.showCantSignInDialog("fb", "user_does_not_exist_anymore", email, onDismiss = { signIn.hostActivity.finish() })
                        else
                            signIn.handleFacebookToken(token, email = email, firstName = firstName, lastName = lastName, enteredCustomEmail = enteredCustomEmail)
                }

                else -> {
                    // The report holds the action, code and parsed message, for example "Failed to
                    // sign in: 500 - " followed by the message.
                    reportError(Exception("Failed to ${if (newUser) "register" else "sign in"}: ${response.responseCode} - ${response.json.parseErrorMessage()}"))

                    signIn.showCantSignInDialog("fb", "${response.responseCode}", email, newUser, token.token, givenName = firstName)
                }
            }
            // This runs after every error branch, including right after the reactivation dialog
            // opens and before the user answers.
            signIn.hostActivity.setProgressVisibility(View.GONE)
        }

        else -> signIn.showCantConnectToServersDialog("fb", response.json, response.responseCode, email, newUser, token.token, firstName)
    }
}
