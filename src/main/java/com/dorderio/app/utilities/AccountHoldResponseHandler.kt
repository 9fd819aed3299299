/*
 * Handles the server's validation reply for a purchase found at session start, choosing one
 * follow-up from the status code. A successful reply for a subscription, or for a SKU containing
 * ".lifetime.", opens the account-hold dialog with handlers that share the same waiting array and
 * iab. Other successful replies go on to a credit check. Failures record or consume the purchase,
 * then call decrementPending with that array.
 */
package com.dorderio.app.utilities

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.SessionListener.Companion.decrementPending
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getStringSet
import com.dorderio.core.base.putNullableStringSet
import com.dorderio.core.util.ErrorReporter
import kotlin.jvm.internal.Ref

internal class AccountHoldResponseHandler(
    private val purchase: Purchase,
    private val isSubscription: Boolean,
    private val activity: Activity,
    private val iab: BillingHelper,
    private val showingSignUpDialog: Ref.BooleanRef,
    private val waiting: Array<Int?>,
    private val originalCredit: Int
) : (ApiResponse<*>?) -> Unit {

    override fun invoke(response: ApiResponse<*>?) {
        if (response?.code?.let { it < 200 } == true)
            ErrorReporter.reportMessage("IAB purchase of ${purchase.skus.joinToString()} validation skipped from session start, user in guest mode")
        else if (response?.code?.let { it < 300 } == true)
            ErrorReporter.reportMessage("IAB purchase of ${purchase.skus.joinToString()} validation successful from session start")

        // Any code below 300 counts as success here, including codes below 200. A null response
        // fails every check and lands in the final else. For example, 201 on a subscription opens
        // the dialog, while 201 on an ordinary one-time SKU goes to the credit check.
        if (
            (isSubscription || purchase.skus.any { ".lifetime." in it }) &&
            response?.code?.let { it < 300 } == true
        ) {
            activity.showAccountHoldDialog(
                AccountHoldSignUpHandler(purchase),
                UnlockResultHandler(
                    response, showingSignUpDialog, activity, purchase, isSubscription, waiting, iab
                ),
                PurchaseCompletionAction(isSubscription, iab, purchase, waiting)
            )
        } else if (response?.code?.let { it < 300 } == true) {
            activity.checkCreditAfterPurchase(CreditCheckHandler(originalCredit, iab, purchase, activity, waiting))
        } else if (response?.code == 400) {
            // A 400 adds the uniqueOrderId to the stored invalid set. Because the new set is a
            // union, an order id that is already there is stored only once.
            getDefaultPreferences().putNullableStringSet(
                "prefsKeyInvalidOrderIds",
                getDefaultPreferences().getStringSet("prefsKeyInvalidOrderIds") + purchase.uniqueOrderId()
            )

            decrementPending(waiting, iab)
        } else if (!isSubscription && response?.code == 409) {
            // A 409 consumes only one-time purchases, and decrementPending then runs inside the
            // consume callback. A 409 on a subscription falls through to the else branch.
            iab.consume(purchase) { result, _ ->
                result.handleConsumption
                decrementPending(waiting, iab)
            }
        } else {
            decrementPending(waiting, iab)
        }
    }
}
