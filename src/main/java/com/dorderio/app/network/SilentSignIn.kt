package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.Dorderio
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.utilities.getFirebaseToken
import com.dorderio.app.utilities.getHashedPassword
import com.dorderio.app.utilities.getOneSignalId
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.getPreferences
import com.dorderio.core.base.getString
import com.dorderio.core.base.putBoolean
import com.dorderio.core.util.log
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Signs the user in again with the credentials stored at the last sign-in (the Google or Facebook
 * token, else the email and the hashed password), one run at a time: a second caller waits for
 * the run under way. A refused sign-in starts the account recovery (the RECOVER log-out flow).
 */
class SilentSignIn internal constructor() {

    @Volatile
    private var running: Deferred<Boolean>? = null

    fun isInProgress(): Boolean = running?.isActive == true

    /** @return whether the user is signed in again, with the user's details fetched */
    suspend fun signIn(context: Context, fromActiveEditor: Boolean = false): Boolean {
        val run = synchronized(this) {
            running?.takeIf { it.isActive }
                ?: Dorderio.applicationScope.async { attempt(context, fromActiveEditor) }.also { running = it }
        }
        return run.await()
    }

    private suspend fun attempt(context: Context, fromActiveEditor: Boolean): Boolean {
        val prefs = getPreferences()
        val googleToken = prefs.getString("userProfileKeyGoogleToken")
        val facebookToken = prefs.getString("userProfileKeyFacebookToken")
        val (authType, authToken) = when {
            googleToken.isNotEmpty() -> "google" to googleToken
            facebookToken.isNotEmpty() -> "facebook" to facebookToken
            else -> null to null
        }

        val response = Dorderio.userRepository.login(
            getOneSignalId(),
            getFirebaseToken(),
            authType,
            authToken,
            prefs.getString("auth_id"),
            prefs.getString("user_email"),
            if (authType == null) getHashedPassword() else ""
        )
        val data = response.data
        if (!response.isSuccessful || data == null) {
            log("Silent sign in failed with status ${response.status}")
            // Without an answer the session may still be good; a refused sign-in needs the user.
            if (!response.isConnectionError)
                silentSignInLogOut(context)
            return false
        }

        saveUserSession(data)
        NetworkUtils.lastSignInMillis = System.currentTimeMillis()

        val details = Dorderio.userRepository.fetchUserDetails(fromSilentSignIn = true)
        silentSignInRegisterPush(fromActiveEditor, context)
        silentSignInReloadCredentials()
        return details is UserDetailsResponse.Success
    }
}

private val silentSignInInstance = SilentSignIn()

fun silentSignIn(): SilentSignIn = silentSignInInstance

/** Fetches the user's details and roles anew, e.g. after a purchase changed them. */
suspend fun refreshUser(context: Context, reason: String): UserDetailsResponse {
    log("Refreshing user: $reason")
    return Dorderio.userRepository.updateUserRoles()
}

suspend fun Context.refreshAccount(reason: String): UserDetailsResponse = refreshUser(this, reason)
