/*
 * Handles Facebook sign-in for the app while the SDK temporarily uses the OAuth app's id and
 * client token instead of the regular ones. The public performWithFb* functions funnel into
 * performWithFbLogin. It swaps the credentials, then takes one of three paths: reuse a usable
 * current token, refresh an expired one, or register a login callback and start the login UI. Each
 * path puts the saved credentials back when it finishes. withFacebookOauthAppId does the same swap
 * around a synchronous block for token reads, logout and silent sign-in. All of these share the
 * SDK's global app id, client token and current access token.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getString
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.logException
import com.dorderio.core.util.report
import com.dorderio.core.util.toast
import com.dorderio.core.util.toastText
import com.dorderio.pdf.R
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * Taken only by facebookSilentSignIn, so at most one silent refresh-and-wait runs at once; the
 * login helpers do not use it.
 */
private val mutex = Mutex()

// Switches the SDK to the OAuth app while logging in; the previous setup is restored once the login flow ends
private fun Activity.performWithFbLogin(
    callbacks: CallbackManager,
    permissions: Collection<String>,
    callback: (token: AccessToken?, permissions: Collection<String?>?) -> Unit,
    login: () -> Unit
) {
    // Resource values are read first so that, if reading the SDK setup below throws, the catch
    // block still knows whether and what to restore.
    val oauthAppId = getString(R.string.facebook_oauth_app_id)
    val oauthClientToken = getString(R.string.facebook_oauth_client_token)
    var appId = getString(R.string.facebook_app_id)
    var clientToken = getString(R.string.facebook_client_token)
    var overrideSetup = oauthAppId != appId

    try {
        appId = FacebookSdk.getApplicationId()
        clientToken = FacebookSdk.getClientToken()
        overrideSetup = oauthAppId != appId
        // Handed to the asynchronous paths so they can restore the SDK later; null means no swap
        // happened and nothing needs restoring.
        val originalSetup = if (overrideSetup) appId to clientToken else null

        if (overrideSetup) {
            FacebookSdk.setApplicationId(oauthAppId)
            FacebookSdk.setClientToken(oauthClientToken)
        }

        // Read after the swap, so this is the token as seen under the OAuth app id.
        val token = fbTokenInternal
        val tokenPermissions = token?.permissions

        // hasAllPermissions ignores "public_profile": requesting ["public_profile", "email"]
        // against a token holding ["email"] passes.
        if (token != null && !token.isExpired && permissions.hasAllPermissions(tokenPermissions)) {
            callback(token, tokenPermissions)

            // This path finishes synchronously, so the setup is restored here rather than in a
            // callback.
            if (overrideSetup) {
                FacebookSdk.setApplicationId(appId)
                FacebookSdk.setClientToken(clientToken)
            }
        } else if (token != null && token.isExpired) {
            refreshFbToken(callbacks, permissions, originalSetup, callback, login)
        } else {
            registerLoginCallback(callbacks, originalSetup, callback)

            login()
        }
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        // The callback is not invoked on this path; the user only sees the failure message.
        logException(6, t)

        showFailureMessage()

        if (overrideSetup) {
            try {
                FacebookSdk.setApplicationId(appId)
                FacebookSdk.setClientToken(clientToken)
            } catch (t: Throwable) {
                if (t is CancellationException)
                    throw t

                logException(6, t)
            }
        }
    }
}

private fun Activity.refreshFbToken(
    callbacks: CallbackManager,
    permissions: Collection<String>,
    originalSetup: Pair<String, String>?,
    callback: (token: AccessToken?, permissions: Collection<String?>?) -> Unit,
    login: () -> Unit
) {
    // Restores the original setup before recursing, because performWithFbLogin re-reads the SDK
    // id. If the OAuth id were still set, it would see no need to swap, and the original id would
    // never come back. The refreshed token then goes through the permission check again and may
    // still lead to a login.
    refreshAccessToken {
        if (it != null) {
            originalSetup?.let { (id, clientToken) ->
                FacebookSdk.setApplicationId(id)
                FacebookSdk.setClientToken(clientToken)
            }
            performWithFbLogin(callbacks, permissions, callback, login)
        } else {
            try {
                toast(R.string.can_not_sign_in)

                // Runs inside try so the finally block below restores the setup even if the
                // caller's callback throws.
                callback(null, null)
            } finally {
                try {
                    originalSetup?.let { (id, clientToken) ->
                        FacebookSdk.setApplicationId(id)
                        FacebookSdk.setClientToken(clientToken)
                    }
                } catch (t: Throwable) {
                    if (t is CancellationException)
                        throw t

                    logException(6, t)
                }
            }
        }
    }
}

/**
 * Collapses the SDK's two refresh callbacks into one; a failure yields null, and the exception is
 * reported when present.
 */
private fun refreshAccessToken(callback: (AccessToken?) -> Unit) {
    AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
        override fun OnTokenRefreshFailed(e: FacebookException?) {
            if (e != null)
                e.report()

            callback(null)
        }

        override fun OnTokenRefreshed(accessToken: AccessToken?) {
            callback(accessToken)
        }
    })
}

private fun Activity.registerLoginCallback(
    callbacks: CallbackManager,
    originalSetup: Pair<String, String>?,
    callback: (token: AccessToken?, permissions: Collection<String?>?) -> Unit
) {
    // Results arrive only if the activity forwards its results to this CallbackManager, e.g.
    // through forwardActivityResult. Every outcome restores originalSetup in a finally block.
    LoginManager.getInstance().registerCallback(callbacks, object : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            try {
                result.accessToken.let {
                    callback(it, it.permissions)
                }
            } finally {
                try {
                    originalSetup?.let { (id, clientToken) ->
                        FacebookSdk.setApplicationId(id)
                        FacebookSdk.setClientToken(clientToken)
                    }
                } catch (t: Throwable) {
                    if (t is CancellationException)
                        throw t

                    logException(6, t)
                }
            }
        }

        override fun onCancel() {
            try {
                // A cancelled login passes on whatever token is current, possibly null or lacking
                // permissions, so the caller decides what to do.
                fbTokenInternal.let {
                    callback(it, it?.permissions)
                }
            } finally {
                try {
                    originalSetup?.let { (id, clientToken) ->
                        FacebookSdk.setApplicationId(id)
                        FacebookSdk.setClientToken(clientToken)
                    }
                } catch (t: Throwable) {
                    if (t is CancellationException)
                        throw t

                    logException(6, t)
                }
            }
        }

        override fun onError(fbException: FacebookException) {
            try {
                fbException.report()

                // On an authorization failure the current session is also logged out through the
                // OAuth app, so the next attempt starts without it.
                if (fbException is FacebookAuthorizationException)
                    logOutOfFacebook()

                toast(R.string.can_not_sign_in)

                callback(null, null)
            } finally {
                try {
                    originalSetup?.let { (id, clientToken) ->
                        FacebookSdk.setApplicationId(id)
                        FacebookSdk.setClientToken(clientToken)
                    }
                } catch (t: Throwable) {
                    if (t is CancellationException)
                        throw t

                    logException(6, t)
                }
            }
        }
    })
}

/**
 * With the default "public_profile" alone, any unexpired current token is reused, since that
 * permission is ignored in the check.
 */
fun Activity.performWithFbReadPermissions(
    callbacks: CallbackManager,
    permissions: Collection<String> = listOf("public_profile"),
    callback: (token: AccessToken?, permissions: Collection<String?>?) -> Unit
) =
    performWithFbLogin(callbacks, permissions, callback) {
        LoginManager.getInstance().logInWithReadPermissions(this, permissions)
    }

/**
 * When the fragment has no activity nothing happens and null is returned; login is launched from
 * the fragment itself.
 */
fun Fragment.performWithFbReadPermissions(
    callbacks: CallbackManager,
    permissions: Collection<String> = listOf("public_profile"),
    callback: (token: AccessToken?, permissions: Collection<String?>?) -> Unit
): Unit? =
    activity?.performWithFbLogin(callbacks, permissions, callback) {
        LoginManager.getInstance().logInWithReadPermissions(this, permissions)
    }

fun Activity.performWithFbPublishPermissions(
    callbacks: CallbackManager,
    permissions: Collection<String> = listOf("publish_actions"),
    callback: (token: AccessToken?, permissions: Collection<String?>?) -> Unit
) =
    performWithFbLogin(callbacks, permissions, callback) {
        LoginManager.getInstance().logInWithPublishPermissions(this, permissions)
    }

fun Fragment.performWithFbPublishPermissions(
    callbacks: CallbackManager,
    permissions: Collection<String> = listOf("publish_actions"),
    callback: (token: AccessToken?, permissions: Collection<String?>?) -> Unit
): Unit? =
    activity?.performWithFbLogin(callbacks, permissions, callback) {
        LoginManager.getInstance().logInWithPublishPermissions(this, permissions)
    }

/**
 * Returns null when the receiver is null or unregistering succeeds, otherwise the logged
 * throwable; cancellation is rethrown.
 */
fun CallbackManager?.unregisterLoginCallback(): Throwable? =
    this?.let {
        try {
            LoginManager.getInstance().unregisterCallback(it)
            null
        } catch (t: Throwable) {
            if (t is CancellationException)
                throw t

            logException(5, t)
            t
        }
    }

/**
 * Same contract as unregisterLoginCallback: null on success or null receiver, the caught throwable
 * on failure.
 */
fun CallbackManager?.forwardActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Throwable? =
    this?.let {
        try {
            it.onActivityResult(requestCode, resultCode, data)
            null
        } catch (t: Throwable) {
            if (t is CancellationException)
                throw t

            logException(5, t)
            t
        }
    }

// Runs [block] with the OAuth app credentials set on the SDK, restoring the previous ones afterwards
inline fun <T> withFacebookOauthAppId(block: () -> T): T? =
    try {
        val oauthAppId = resourceString(R.string.facebook_oauth_app_id)
        val appId = FacebookSdk.getApplicationId()
        val clientToken = FacebookSdk.getClientToken()

        // The swap and the restore below use the same comparison, so the SDK is only touched when
        // the current id differs from the OAuth one.
        if (appId != oauthAppId) {
            FacebookSdk.setApplicationId(oauthAppId)
            FacebookSdk.setClientToken(resourceString(R.string.facebook_oauth_client_token))
        }

        try {
            block()
        } finally {
            if (appId != oauthAppId) {
                FacebookSdk.setApplicationId(appId)
                FacebookSdk.setClientToken(clientToken)
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        // Any failure, including one thrown by the block, becomes null, so a null result cannot be
        // told apart from a block that returned null.
        logException(6, t)
        null
    }

/**
 * Reads under the OAuth swap; hasValidFbToken below reads whatever app id is currently set.
 */
val fbToken: AccessToken? get() = withFacebookOauthAppId { AccessToken.getCurrentAccessToken() }

private val fbTokenInternal: AccessToken? get() = AccessToken.getCurrentAccessToken()

val hasValidFbToken: Boolean
    get() = AccessToken.getCurrentAccessToken().let { it != null && !it.isExpired }

/**
 * False when either side is null. An empty receiver, or one holding only "public_profile", is true
 * as long as permissions is non-null.
 */
fun Collection<String>?.hasAllPermissions(permissions: Collection<String?>? = fbToken?.permissions): Boolean =
    this != null && permissions != null &&
    filter { it != "public_profile" }.all { it in permissions }

val unlimitedItems: Bundle
    get() = Bundle().apply {
        // Graph request parameter bundle asking for up to 5000 items per page.
        putInt("limit", 5000)
    }

/**
 * Each access creates a fresh manager, so callers must keep the one they register and later
 * forward results to.
 */
val newCallbackManager: CallbackManager get() = CallbackManager.Factory.create()

fun requiredPermissionsGranted(vararg permissions: String): Boolean {
    // No token gives false; with no arguments, any current token gives true.
    val token = fbToken ?: return false
    return permissions.filter { it != "public_profile" }.all { it in token.permissions }
}

fun logOutOfFacebook() {
    withFacebookOauthAppId {
        LoginManager.getInstance().logOut()
    }
}

/**
 * Reads the "data" array from the response body (null when there is no body or array) and passes
 * it with destination and transform to mapTo.
 */
fun <R : Any, C : MutableCollection<in R>> GraphResponse.mapData(destination: C, transform: (JSONObject) -> R?): C =
    jsonObject?.optJSONArray("data").mapTo(destination, transform)

fun GraphResponse.toastError(activity: Activity?): Boolean {
    if (error == null)
        return false

    // Prefers the user-facing message over the recovery message. Having one lowers the log level
    // from 6 to 5 and shows it instead of the generic error toast.
    val errorMessage = error?.errorUserMessage ?: error?.errorRecoveryMessage

    logException(if (errorMessage != null) 5 else 6, Exception("Facebook Graph API failed: $rawResponse"))

    if (errorMessage != null)
        activity?.toastText(errorMessage)
    else
        activity.showErrorToast()

    return true
}

fun configureFbSdk(consent: Boolean) {
    try {
        // Limited Data Use is set in every case, while event logging, advertiser id collection and
        // auto-init follow consent. Auto-init is also enabled when a stored user email exists.
        FacebookSdk.setDataProcessingOptions(arrayOf("LDU"))
        if ((isDorderio && !isMicroApp) || isPdfEditor) FacebookSdk.setAutoLogAppEventsEnabled(consent)
        FacebookSdk.setAdvertiserIDCollectionEnabled(consent)
        FacebookSdk.setAutoInitEnabled(consent || getDefaultPreferences().getString("user_email").isNotEmpty())
    } catch (t: Throwable) {
        if (t is CancellationException)
            throw t

        logException(6, t)
    }
}

/**
 * The credential swap stays in effect for the whole wait, because the inline block suspends inside
 * withFacebookOauthAppId.
 */
suspend fun facebookSilentSignIn(): String? = mutex.withLock {
    withFacebookOauthAppId {
        var token: String? = null
        var done = false

        refreshAccessToken {
            token = it?.token
            done = true
        }

        // Polls every 100 ms until the refresh callback has fired, then returns its token string
        // or null.
        while (!done)
            delay(100)

        token
    }
}
