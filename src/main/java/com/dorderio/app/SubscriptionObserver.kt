/*
 * Registers the current user's push tokens, a Firebase token and a OneSignal id, with the server
 * login endpoint until a stored flag marks them as registered. Implementers call onCreate to
 * subscribe to events, and a "cmdRegisterPushSubscription" event starts
 * silentSignInAfterPushSubscription. That method first fetches a missing Firebase token. It then
 * posts the sign-in parameters, or adds itself as a OneSignal subscription observer until
 * OneSignal reports an id. userId, held by the implementer, records whose registration is running,
 * so that observer callbacks and server replies after a logout or user change are dropped.
 */
package com.dorderio.app

import com.dorderio.app.model.Event
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.silentSignIn
import com.dorderio.app.utilities.getCurrentUserId
import com.dorderio.app.utilities.getFirebaseToken
import com.dorderio.app.utilities.getHashedPassword
import com.dorderio.app.utilities.getOneSignalId
import com.dorderio.app.utilities.getSignInBuilder
import com.dorderio.app.utilities.registerForEvents
import com.dorderio.app.utilities.setFirebaseToken
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.getPreferences
import com.dorderio.core.base.getString
import com.dorderio.core.base.putBoolean
import com.dorderio.core.util.log
import com.dorderio.core.util.logException
import com.dorderio.core.util.logWarning
import com.onesignal.OSSubscriptionObserver
import com.onesignal.OSSubscriptionStateChanges
import com.onesignal.OneSignal
import com.dorderio.stubs.PushStandIn
import java.util.concurrent.CancellationException
import org.json.JSONObject

interface SubscriptionObserver : OSSubscriptionObserver {
    /**
     * Set to the signed-in user just before registration proceeds, then compared with
     * getCurrentUserId in every later callback.
     */
    var userId: String

    fun onEventMainThread(event: Event) {
        when (event.name) {
            "cmdRegisterPushSubscription" ->
                silentSignInAfterPushSubscription(event.text?.takeIf { it.isNotEmpty() })
            "cmdCancelPushRegistration" ->
                OneSignal.removeSubscriptionObserver(this)
        }
    }

    /**
     * The checks run in order and each detaches the observer. Only the third continues, with the
     * new OneSignal id. If none match, for example when stateChanges is null or has no id yet, the
     * observer stays attached and keeps waiting.
     */
    override fun onOSSubscriptionChanged(stateChanges: OSSubscriptionStateChanges?) {
        when {
            userId != getCurrentUserId() -> {
                log("Logged out or user changed, cancelling push subscription")
                OneSignal.removeSubscriptionObserver(this)
            }
            silentSignIn().isInProgress() -> {
                log("Silent sign in in progress, cancelling push subscription")
                OneSignal.removeSubscriptionObserver(this)
            }
            stateChanges?.to?.userId != null -> {
                log("Push subscription complete")
                OneSignal.removeSubscriptionObserver(this)

                silentSignInAfterPushSubscription(oneSignalId = stateChanges.to.userId)
            }
        }
    }

    fun onCreate() {
        registerForEvents()
    }

    private fun silentSignInAfterPushSubscription(
        firebaseToken: String? = getFirebaseToken(),
        oneSignalId: String? = getOneSignalId()
    ) {
        when {
            // Registration only happens while the flag is stored and still unset
            !getPreferences().contains("prefsKeyPushRegistered") ||
                getPreferences().getBoolean("prefsKeyPushRegistered") -> {
                OneSignal.removeSubscriptionObserver(this)
            }
            firebaseToken == null -> {
                log("Fetch Firebase token and register on server")
                // The token arrives asynchronously. task.result throws when the task failed, and
                // cancellation is rethrown while any other failure is logged and becomes null.
                PushStandIn.token.addOnCompleteListener { task ->
                    val token: String? = try {
                        task.result
                    } catch (e: CancellationException) {
                        throw e
                    } catch (t: Throwable) {
                        logException(5, t)
                        null
                    }

                    if (token != null)
                        setFirebaseToken(token)

                    // A failed fetch recurses with "" rather than null, so the second pass takes
                    // the else branch instead of fetching again. The empty token is then left out
                    // of the parameters. For example, a failed fetch with no OneSignal id ends up
                    // waiting for OneSignal.
                    silentSignInAfterPushSubscription(token ?: "")
                }
            }
            else -> {
                log("Wait for push subscription and register on server")

                // Captured before the request, so the asynchronous reply can tell whether the user
                // changed meanwhile.
                userId = getCurrentUserId()

                when {
                    userId != getCurrentUserId() -> {
                        log("Logged out or user changed, cancelling push subscription")
                        return
                    }
                    silentSignIn().isInProgress() -> {
                        log("Silent sign in in progress, cancelling push subscription")
                        OneSignal.removeSubscriptionObserver(this)
                        return
                    }
                    // Waits only when neither token is usable. With either one present, it
                    // registers at once with what it has.
                    oneSignalId == null && !firebaseToken.isNotEmpty() -> {
                        log("Waiting for push subscription")
                        OneSignal.addSubscriptionObserver(this)
                    }
                    else -> {
                        log("Registering push subscription")

                        val googleToken = getPreferences().getString("userProfileKeyGoogleToken")
                        val facebookToken = getPreferences().getString("userProfileKeyFacebookToken")
                        val authId = getPreferences().getString("auth_id")
                        val email = getPreferences().getString("user_email")
                        val password = getHashedPassword()

                        getSignInBuilder().let { params ->
                            if (oneSignalId != null)
                                params.put("onesignal", oneSignalId)

                            if (firebaseToken.isNotEmpty())
                                params.put("push_token", firebaseToken)

                            // Credentials are chosen in priority order: Google token, then
                            // Facebook token, then hashed password. auth_id and email are added
                            // only when non-empty.
                            when {
                                googleToken.isNotEmpty() -> {
                                    params.put("auth_type", "google")
                                    params.put("auth_token", googleToken)
                                    if (authId.isNotEmpty())
                                        params.put("auth_id", authId)
                                    if (email.isNotEmpty())
                                        params.put("email", email)
                                }
                                facebookToken.isNotEmpty() -> {
                                    params.put("auth_type", "facebook")
                                    params.put("auth_token", facebookToken)
                                    if (authId.isNotEmpty())
                                        params.put("auth_id", authId)
                                    if (email.isNotEmpty())
                                        params.put("email", email)
                                }
                                password.isNotEmpty() -> {
                                    params.put("email", email)
                                    params.put("password", password)
                                }
                                else -> {
                                    logWarning("User has no authentication data")
                                    // return@let leaves only the let block. No request is sent,
                                    // but the check below still runs, so a missing OneSignal id
                                    // still adds the observer.
                                    return@let
                                }
                            }

                            FirestarterK<JSONObject>(
                                endpoint = "business/users/login",
                                params = params.toRequestBody(),
                                method = MethodType.POST
                            ) {
                                // The flag is set only when both tokens were sent and the reply is
                                // 200 with data. A partial success leaves it false, so a later
                                // event or OneSignal callback registers again.
                                if (userId != getCurrentUserId()) {
                                    log("Logged out or user changed, cancelling push subscription")
                                } else if (it.data != null && it.statusCode == 200) {
                                    if (oneSignalId != null && firebaseToken.isNotEmpty()) {
                                        log("Successfully registered push subscription!")
                                        getPreferences().putBoolean("prefsKeyPushRegistered", true)
                                    } else if (oneSignalId == null) {
                                        logWarning("Successfully registered push subscription! But OneSignal token still missing")
                                    } else {
                                        logWarning("Successfully registered push subscription! But Firebase token still missing")
                                    }
                                } else {
                                    logWarning("Failed to register push subscription, ${it.statusCode}")
                                }
                            }
                        }

                        // After posting without a OneSignal id, keep observing, so
                        // onOSSubscriptionChanged posts again once OneSignal supplies it.
                        if (oneSignalId == null) {
                            log("Waiting for push subscription")
                            OneSignal.addSubscriptionObserver(this)
                        }
                    }
                }
            }
        }
    }
}
