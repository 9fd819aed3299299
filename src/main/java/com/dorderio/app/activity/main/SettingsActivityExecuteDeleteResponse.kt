/*
 * Handles the response of a subscription-cancellation request and decides what happens next. Each
 * error value is sorted: "Already cancelled" counts as a cancellation, messages mentioning iTunes
 * go to their own set, and the rest are general errors. On a clean success, it records the
 * cancelled order ids, disables the cancel-subscription preference and sends a DELETE to
 * business/users/me, which ExecuteDeleteAccountResponse completes. Otherwise it hides progress and
 * shows an iTunes error dialog, a support offer with error details, or a cache-aware support
 * offer.
 */
package com.dorderio.app.activity.main

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.dorderio.app.AppEnvironment
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.handleActiveSubscriptions
import com.dorderio.app.utilities.offerSupport
import com.dorderio.app.utilities.offerSupportFromCache
import com.dorderio.app.utilities.subscriptionOrderIds
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.setBoolean
import com.dorderio.core.base.setStringSet
import com.dorderio.core.base.stringOf
import com.dorderio.core.base.stringSet
import com.dorderio.core.util.alertDialog
import com.dorderio.core.util.log
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R
import org.json.JSONObject
import java.net.HttpURLConnection

suspend fun SettingsActivity.executeDeleteResponse(deactivateOnly: Boolean, r: ApiResponse<JSONObject>) {
    val errors = r.data?.optJSONObject("errors")
    val iTunesErrorMessages = mutableSetOf<String>()
    val errorMessages = mutableSetOf<String>()

    // A missing "success" array counts as length 0, so only a non-empty array means success.
    val success = (r.data?.optJSONArray("success")?.length() ?: 0) > 0
    // A 204 response with no body is also taken as a completed cancellation.
    var nowCancelled = r.code == HttpURLConnection.HTTP_NO_CONTENT && r.data == null

    errors?.let {
        for (key in it.keys()) {
            val message = it.optString(key)

            // This is an exact, case-sensitive match, while the iTunes check below ignores case.
            if (message == "Already cancelled")
                nowCancelled = true
            else if (message.contains("iTunes", true))
                iTunesErrorMessages += message
            else
                errorMessages += message
        }
    }

    val action = if (deactivateOnly) "deactivate_account" else "delete_account"
    val errorMessage = if (deactivateOnly) R.string.could_not_deactivate_account else R.string.could_not_delete_account

    // Any leftover error message blocks the account call, even when "success" is non-empty or a
    // key reported "Already cancelled".
    if ((success || nowCancelled) && iTunesErrorMessages.isEmpty() && errorMessages.isEmpty()) {
        val prefs = userPreferences
        setBoolean(prefs, "prefsKeyCancelledInApp", true)
        // The stored cancelled ids are the union of the subscription, foreign and account-hold
        // order ids.
        setStringSet(
            prefs,
            "prefsKeyCancelledOrderIds",
            subscriptionOrderIds.plus(
                stringSet(prefs, "prefsKeyForeignOrderIds")
            ).plus(
                stringSet(prefs, "prefsKeyAccountHoldOrderIds")
            )
        )

        findPreference(R.string.key_cancel_subscription)?.isEnabled = false

        // When deactivateOnly is false, the endpoint becomes "business/users/me?hard=true", and
        // when it is true, plain "business/users/me".
        FirestarterK<JSONObject>(
            endpoint = "business/users/me".plus(if (deactivateOnly) "" else "?hard=true"),
            method = MethodType.DELETE,
            completion = ExecuteDeleteAccountResponse(this, deactivateOnly, action, errorMessage)
        )
    } else if (iTunesErrorMessages.isNotEmpty() && errorMessages.isEmpty()) {
        log("payment/profiles/me returned ${r.code}: ${r.data}")
        hideProgress()

        val d = alertDialog(this@executeDeleteResponse, KnownErrorsAlert(iTunesErrorMessages)).showDialog()

        // Makes links in the dialog message clickable, and returns quietly when the dialog or its
        // message view is absent.
        val tvMsg = d?.findViewById<View>(android.R.id.message) as? TextView ?: return
        tvMsg.movementMethod = LinkMovementMethod.getInstance()
    } else if (r.data != null) {
        log("payment/profiles/me returned ${r.code}: ${r.data}")
        hideProgress()

        offerSupport(message = stringOf(errorMessage), buttonActionHandler = ExecuteDeleteErrorDetails(this, action, r))
    } else {
        log("payment/profiles/me returned ${r.code}: ${r.data}")
        hideProgress()

        // When handleActiveSubscriptions returns true, no support offer follows.
        if (handleActiveSubscriptions(this@executeDeleteResponse))
            return

        // The support key joins action and code, e.g.
        // "cancel_all_subscriptions_delete_account_500".
        if (r.fromCache)
            offerSupportFromCache(key = "cancel_all_subscriptions_${action}_${r.code}", message = stringOf(errorMessage))
        else
            offerSupport(key = "cancel_all_subscriptions_${action}_${r.code}", message = stringOf(errorMessage))
    }
}
