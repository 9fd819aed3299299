// Stand-in for Facebook Login (the login service can't be reached here): a login answers the
// registered callback at once, with an access token for the user id that the setting
// stubs.facebook.account names, or, with none set, as a user who cancels.
package com.dorderio.stubs

import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import java.util.Date

object FacebookLoginStandIn {
    const val ACCOUNT_SETTING = "stubs.facebook.account"
    private const val APPLICATION_ID = "stand-in"

    private val callbacks = mutableMapOf<CallbackManager, FacebookCallback<LoginResult>>()

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbacks[callbackManager] = callback
    }

    fun unregisterCallback(callbackManager: CallbackManager) {
        callbacks.remove(callbackManager)
    }

    fun logIn(permissions: Collection<String>) {
        val userId = StandInSettings.get(ACCOUNT_SETTING)
        val targets = callbacks.values.toList()
        if (userId == null) {
            targets.forEach { it.onCancel() }
            return
        }
        val now = Date()
        val token = AccessToken(
            "$APPLICATION_ID-$userId", APPLICATION_ID, userId, permissions, emptyList(), emptyList(),
            AccessTokenSource.TEST_USER, Date(now.time + 60 * 60 * 1000L), now, now
        )
        // The SDK keeps a current token only once it is initialized.
        if (FacebookSdk.isInitialized()) AccessToken.setCurrentAccessToken(token)
        val result = LoginResult(token, null, permissions.toSet(), emptySet())
        targets.forEach { it.onSuccess(result) }
    }

    fun logOut() {
        if (FacebookSdk.isInitialized()) AccessToken.setCurrentAccessToken(null)
    }
}
