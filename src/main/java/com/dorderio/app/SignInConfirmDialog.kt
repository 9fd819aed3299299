/*
 * Configures a yes/no confirmation dialog: yes shows progress on the host activity and sends
 * signInWith again with reactivation fixed to true, while no runs an empty action.
 */
package com.dorderio.app

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.pdf.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import okhttp3.RequestBody

internal class SignInConfirmDialog(
    private val signIn: SignIn,
    private val postParams: RequestBody,
    private val account: GoogleSignInAccount,
    private val languageCode: String?,
    private val countryCode: String?,
    private val emailConsent: Boolean?,
    private val newUser: Boolean
) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<out AlertDialog>) {
        alertCompat.positiveButton(R.string.yes) {
            with (signIn.hostActivity) {
                // Progress becomes visible before the sign-in request is sent.
                setProgressVisibility(View.VISIBLE)
                // Reuses the stored request body and forwards newUser, with reactivate always
                // passed as true.
                signIn.signInWith(postParams, account, true, languageCode, countryCode, emailConsent, newUser)
            }
        }
        alertCompat.negativeButton(R.string.no) {
        }
    }
}
