/*
 * Interprets the server's reply to a subscription cancellation on DowngradeActivity, after hiding
 * the progress indicator. It sorts the reply's errors into known ones (mentioning iTunes) and
 * unknown ones. Then it either records the cancellation in user preferences, sends feedback and
 * finishes with RESULT_OK, or reports the raw reply and shows an alert or a contact-support
 * prompt.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.dorderio.app.activity.main.KnownErrorsAlert
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.askToContactSupport
import com.dorderio.app.utilities.subscriptionOrderIds
import com.dorderio.app.utilities.userNeedsToGoOnline
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.getStringSet
import com.dorderio.core.base.putBoolean
import com.dorderio.core.base.putStringSet
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showAlert
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONObject

suspend fun DowngradeActivity.handleCancelResponse(
    reason: String,
    comment: String,
    response: ApiResponse<JSONObject>
) {
    hideProgress()

    val errors = response.result?.optJSONObject("errors")
    val knownErrors = mutableSetOf<String>()
    val unknownErrors = mutableSetOf<String>()
    var onOtherDevice = response.status == 204 && response.result == null // An empty 204 response counts as already cancelled
    // success is fixed before the error loop, so an "Already cancelled" error only sets
    // onOtherDevice; for example, errors {"x":"Already cancelled"} with no success array still
    // reaches the success branch and toasts the already-cancelled message.
    val success = (response.result?.optJSONArray("success")?.length() ?: 0) > 0 || (!hasStoreSubscription && onOtherDevice)

    errors?.keys()?.forEach {
        // The "Already cancelled" match is exact and case-sensitive, while the iTunes test ignores
        // case.
        when (val error = errors.optString(it)) {
            "Already cancelled" -> onOtherDevice = true
            else ->
                if (error.contains("iTunes", true)) knownErrors += error
                else unknownErrors += error
        }
    }

    if ((success || onOtherDevice) && knownErrors.isEmpty() && unknownErrors.isEmpty()) {
        with(userPreferences) {
            putBoolean("prefsKeyCancelledInApp", true)
            // The stored set is the union of subscription, foreign and account-hold order ids, so
            // duplicates collapse.
            putStringSet("prefsKeyCancelledOrderIds",
                mutableSetOf<String>().apply {
                    addAll(subscriptionOrderIds)
                    addAll(getStringSet("prefsKeyForeignOrderIds"))
                    addAll(getStringSet("prefsKeyAccountHoldOrderIds"))
                }
            )
        }

        sendFeedback(reason, comment)

        toast(
            this@handleCancelResponse,
            if (success)
                R.string.thank_you_for_giving_us_feedback
            else
                R.string.subscription_already_cancelled
        )

        setResult(Activity.RESULT_OK)
        finish()
    } else {
        // Known errors are shown only when no unknown error exists; any unknown error falls
        // through to the support paths.
        if (knownErrors.isNotEmpty() && unknownErrors.isEmpty()) {
            ErrorReporter.report("payment/profiles/me returned ${response.status}: ${response.result}")

            // The message view gets LinkMovementMethod after the dialog is shown so the Linkify
            // spans respond to taps.
            alertCompat(KnownErrorsAlert(knownErrors)).showAlert()?.findViewById<View>(android.R.id.message)?.let {
                if (it is TextView)
                    it.movementMethod = LinkMovementMethod.getInstance()
            }
        } else {
            if (response.result != null) {
                ErrorReporter.report("payment/profiles/me returned ${response.status}: ${response.result}")

                askToContactSupport("cancel_subscription") {
                    CancelSubscriptionReport(this@handleCancelResponse, response)()
                }
            } else {
                ErrorReporter.report("payment/profiles/me returned ${response.status}: ${response.result}")

                // With no body, support is offered only when userNeedsToGoOnline returns false,
                // and the HTTP status is appended to the topic.
                if (!userNeedsToGoOnline())
                    askToContactSupport("cancel_subscription_${response.status}")
            }
        }
    }
}
