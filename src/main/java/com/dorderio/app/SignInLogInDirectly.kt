/*
 * Completes a sign-in from a received token and hash by saving both to default preferences,
 * showing progress, then fetching user details. On success it sets cookies and hands off to
 * company fetching. On failure it either continues login recovery or restores the earlier hash.
 * Any non-cancellation error is logged and mapped to a step code for the can't-sign-in dialog.
 */
package com.dorderio.app

import android.net.Uri
import android.util.Log
import android.view.View
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.utilities.checkOnlineForContext
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.setCookies
import com.dorderio.core.base.displaySize
import com.dorderio.core.base.getDefaultEditor
import com.dorderio.core.util.logException
import com.dorderio.core.util.recipientIfEmail
import kotlinx.coroutines.CancellationException
import org.json.JSONObject

/**
 * Stores the received token and hash, fetches the user details and proceeds with the sign in,
 * or shows why the sign in could not be completed.
 */
suspend fun SignIn.logInDirectly(
    redirectUri: Uri?,
    companyDomain: String? = null,
    token: String?,
    hash: String?,
    flow: String,
    newUser: Boolean,
    email: String? = null
) {
    try {
        if (redirectUri == null && !recoveryFlow)
            // Without a redirect and outside recovery, a null company domain throws here, and the
            // catch reports it as "missing_domain".
            companyDomain!!

        // Read before the next line overwrites "user_hash", so the previous hash can be put back
        // later.
        val recoveryFlowCurrentUserHash = currentUserHash.takeIf { recoveryFlow }

        // A null token or hash throws here, and the catch maps it to "missing_token" or
        // "missing_hash".
        getDefaultEditor().putString("user_token", token!!).putString("user_hash", hash!!).apply()

        // With a redirect, the content moves down a quarter of the screen height; for example, a
        // height of 2000 gives 500f.
        hostActivity.contentContainer()?.translationY = if (redirectUri != null) displaySize().y / 4f else 0f
        hostActivity.setProgressVisibility(View.VISIBLE)

        when (val response = Dorderio.userRepository.fetchUserDetails(
            1L,
            recoveryFlowCurrentUserHash = recoveryFlowCurrentUserHash
        )) {
            is UserDetailsResponse.Success -> {
                setCookies()

                fetchCompaniesAndProceed(flow, newUser, companyDomain, redirectUri)
            }
            else -> {
                val errorResult = (response as UserDetailsResponse.Fail).errorResult

                // If this check fails, the saved hash is restored and the SSO workspace key is
                // removed. Outside recovery, the saved hash is null.
                if (checkLoginRecoverySameUser(flow, errorResult?.body as? JSONObject, email.recipientIfEmail, recoveryFlowCurrentUserHash))
                    hostActivity.checkOnlineForContext {
                        continueLoginRecovery(it, flow, newUser, response, email)
                    }
                else
                    getDefaultEditor().putString("user_hash", recoveryFlowCurrentUserHash).remove("prefsKeySsoWorkspace").apply()
            }
        }
    } catch (e: Throwable) {
        // Rethrown so that coroutine cancellation is not shown as a sign-in failure.
        if (e is CancellationException)
            throw e

        logException(Log.ERROR, e)

        // The checks run in the same order as the throws above, so an empty token with a null hash
        // gives "missing_token".
        val step = when {
            token.isNullOrEmpty() -> "missing_token"
            hash.isNullOrEmpty() -> "missing_hash"
            redirectUri == null && companyDomain.isNullOrEmpty() -> "missing_domain"
            else -> "android_error"
        }

        showCantSignInDialog(flow, step, null, newUser, error = e) {
            hostActivity.setProgressVisibility(View.GONE)
        }
    }
}
