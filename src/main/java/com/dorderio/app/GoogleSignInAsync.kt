/*
 * Stores a Google account's token and email and saves the server session, then continues on the UI
 * thread. Any failure other than cancellation is logged, signs the user out outside recovery
 * flows, and shows a sign-in error dialog.
 */
package com.dorderio.app

import android.content.Context
import android.util.Log
import com.dorderio.app.network.RepositoryResult
import com.dorderio.app.utilities.saveSession
import com.dorderio.app.utilities.signOut
import com.dorderio.core.base.getDefaultEditor
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.uiThread
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import java.util.concurrent.CancellationException
import org.json.JSONObject

internal suspend fun ActivityRef<SignIn>.signInWithGoogleAccount(context: Context?, result: RepositoryResult<JSONObject>, newUser: Boolean, languageCode: String?, countryCode: String?, account: GoogleSignInAccount, signIn: SignIn) {
    // The try yields null on success or the caught throwable, so failure handling runs after the
    // block.
    val e = try {
        val editor = getDefaultEditor()
        // Throws if the account has no ID token, which sends control to the failure path.
        editor.putString("userProfileKeyGoogleToken", account.idToken!!)

        if (account.email != null)
            editor.putString("user_email", account.email!!)
        else
            editor.remove("user_email")

        // Clears any Facebook token so only the Google credential stays stored.
        editor.remove("userProfileKeyFacebookToken")

        editor.apply()

        saveSession(context!!, result.data, null, databaseWipedAlready = false, resyncCurrentUser = true)
        uiThread { it.fetchCompaniesAndProceed("g", newUser) }
        null
    } catch (e: Throwable) {
        // Cancellation is rethrown so coroutine cancellation still propagates instead of showing
        // an error.
        if (e is CancellationException) throw e
        ErrorReporter.logException(Log.ERROR, e)
        e
    }

    e?.let { failure ->
        if (!signIn.recoveryFlow)
            signOut(context!!)

        uiThread {
            it.showCantSignInDialog(
                "g",
                "android_error",
                account.email,
                newUser,
                account.idToken,
                givenName = account.givenName,
                error = failure
            )
        }
    }
}
