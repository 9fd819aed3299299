package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import android.view.View
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.logThrowable
import com.dorderio.stubs.FacebookLoginStandIn
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import org.json.JSONObject

/** The callback manager a sign-in screen hands its activity results to. */
fun createCallbackManager(): CallbackManager = CallbackManager.Factory.create()

fun unregisterCallbacks(callbacks: CallbackManager) = FacebookLoginStandIn.unregisterCallback(callbacks)

fun onFacebookActivityResult(callbacks: CallbackManager, requestCode: Int, resultCode: Int, data: Intent?) {
    callbacks.onActivityResult(requestCode, resultCode, data)
}

fun facebookLogOut() = FacebookLoginStandIn.logOut()

/**
 * Logs in with Facebook for [permissions]; [callback] gets the token and the user's profile (null
 * when it can't be read). A cancelled or failed login hides the screen's progress.
 */
fun facebookLogIn(
    activity: Activity,
    callbacks: CallbackManager,
    permissions: Set<String>,
    callback: (AccessToken, JSONObject?) -> Unit
) {
    FacebookLoginStandIn.registerCallback(callbacks, object : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            callback(result.accessToken, null)
        }

        override fun onCancel() {
            (activity as? ToolbarActivity)?.setProgressVisibility(View.GONE)
        }

        override fun onError(error: FacebookException) {
            logThrowable(5, error)
            (activity as? ToolbarActivity)?.setProgressVisibility(View.GONE)
        }
    })
    FacebookLoginStandIn.logIn(permissions)
}
