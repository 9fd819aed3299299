/*
 * Finishes a successful email sign-in inside a coroutine. It clears the stored Google and Facebook
 * tokens, saves the session from the response data, then has the activity fetch companies on the
 * UI thread. On any failure other than cancellation it logs the error, signs out unless in the
 * recovery flow, and shows the can't-sign-in dialog.
 */
package com.dorderio.app

import android.content.Context
import android.util.Log
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.saveSession
import com.dorderio.app.utilities.signOut
import com.dorderio.core.base.getDefaultEditor
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.uiThread
import org.json.JSONObject
import java.util.concurrent.CancellationException

internal class SignInWithEmailAsync(
    private val context: Context?,
    private val response: ApiResponse<JSONObject>,
    private val password: String?,
    private val signIn: SignIn,
    private val email: String,
    private val firstName: String?
) : suspend (ActivityRef<SignIn>) -> Unit {
    override suspend fun invoke(ref: ActivityRef<SignIn>) {
            try {
                val editor = getDefaultEditor()
                editor.remove("userProfileKeyGoogleToken")
                editor.remove("userProfileKeyFacebookToken")
                editor.apply()

                saveSession(context!!, response.data, password, databaseWipedAlready = false, resyncCurrentUser = true)

                uiThread(ref) {
                    it.fetchCompaniesAndProceed("email", false)
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so the coroutine stops instead of being reported as a
                // sign-in failure.
                if (e is CancellationException)
                    throw e

                logThrowable(Log.ERROR, e)

                // In the recovery flow the sign-out is skipped.
                if (!signIn.recoveryFlow)
                    signOut(context!!)

                uiThread(ref) {
                    it.showCantSignInDialog("email", "android_error", email, givenName = firstName, error = e)
                }
            }
    }
}
