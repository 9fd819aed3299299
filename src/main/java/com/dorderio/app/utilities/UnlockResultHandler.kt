/*
 * Handles the unlock reply that follows a purchase request. It first passes the shared waiting
 * array to SessionListener.decrementPending. Only when both responses have a status below 200 does
 * it go further. It then clears or applies a deferred-validation flag stored per order id, or
 * opens the sign-up screen with the purchase data. The BooleanRef is shared, so handlers holding
 * it skip the sign-up path once it is set.
 */
package com.dorderio.app.utilities

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.dorderio.app.activity.SignUpForPaymentActivity
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.putBoolean
import com.dorderio.core.base.removeKey
import com.dorderio.core.util.newIntentForClass
import kotlin.jvm.internal.Ref

class UnlockResultHandler(
    private val purchaseResponse: ApiResponse<*>,
    private val showingSignUpDialog: Ref.BooleanRef,
    private val activity: Activity,
    private val purchase: Purchase,
    private val isSubscription: Boolean,
    private val waiting: Array<Int?>,
    private val iab: BillingHelper
) : (ApiResponse<*>) -> Unit {

    override fun invoke(unlockResult: ApiResponse<*>) {
        // Runs before any check, so every unlock reply counts toward the pending slots whatever
        // its status.
        SessionListener.decrementPending(waiting, iab)

        // A status of 200 in either response, a dialog already shown, or being on the sign-up
        // screen ends handling here.
        if (purchaseResponse.status < 200 && unlockResult.status < 200 && !showingSignUpDialog.element && activity !is SignUpForPaymentActivity) {
            if (isSignedIn) {
                // A signed-in user no longer needs the deferral, so the flag for this order is
                // removed.
                purchase.orderId?.let { userId ->
                    getDefaultPreferences().removeKey("prefsKeyPurchaseValidationDeferredFor_$userId")
                }
            } else {
                val userId = purchase.orderId
                if (userId != null && getDefaultPreferences().getBoolean("prefsKeyPurchaseValidationDeferredFor_$userId")) {
                    // Grants pro plus locally only when payment_cautious is unset and hasProPlus
                    // is false, then refreshes status.
                    if (!getDefaultPreferences().getBoolean("payment_cautious") && !hasProPlus()) {
                        getDefaultPreferences().putBoolean("prefsKeyProPlus", true)
                        activity.refreshProStatus()
                    }
                } else {
                    // Set before starting the activity, so later handlers sharing this ref stop at
                    // the check above.
                    showingSignUpDialog.element = true

                    activity.startActivity(
                        activity.newIntentForClass<SignUpForPaymentActivity>(
                            "argPurchase" to purchase.originalJson,
                            "argPurchaseSignature" to purchase.signature,
                            "argPurchaseIsSubscription" to isSubscription
                        )
                    )
                }
            }
        }
    }
}
