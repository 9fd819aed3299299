/*
 * Reacts to the server's reply for a purchase that the caller treats as cancelled, updating the
 * stored cancelled and account-hold order id sets. It acts only while the activity is alive,
 * availableCredit() is positive, and the user is signed in or in guest mode; otherwise it just
 * calls iab.onInventoryChecked. A new cancellation confirmed by success or 402 ends here. Every
 * other outcome continues with sessionListener.checkAccountHoldFor, which gets the same mutated
 * sets.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.SharedPreferences
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.EventParams
import com.dorderio.app.activity.DowngradeActivity
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.base.gson
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getStringSet
import com.dorderio.core.base.putBoolean
import com.dorderio.core.base.putNullableStringSet
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.newIntentForClass

internal class InventoryResponseHandler(
    private val activity: Activity,
    private val cancelledPurchase: Purchase,
    private val cancelledOrderIds: MutableSet<String>,
    private val accountHoldOrderIds: MutableSet<String>,
    private val userPrefs: SharedPreferences,
    private val sessionListener: SessionListener,
    private val iab: BillingHelper,
    private val productDetails: List<SkuDetails>,
    private val purchases: List<Purchase>,
    private val subscriptions: List<Purchase>,
    private val restoredPurchaseToken: String?
) : (ApiResponse<*>?) -> Unit {
    override fun invoke(response: ApiResponse<*>?) {
        if (
            !activity.isDestroyed &&
            (availableCredit() > 0) &&
            (isSignedIn || isGuestMode)
        ) {
            // A 402 is treated like a success. The analytics event fires for every such reply,
            // even when the order id was already recorded, and it always reports
            // possible_account_hold as "n".
            if (response?.code?.let { it < 300 } == true || response?.code == 402) {
                // If any SKU contains ".business." the event is labelled Business; anything else
                // is labelled Premium.
                val businessOrPremium = if (cancelledPurchase.skus.any { ".business." in it }) "Business" else "Premium"
                Analytics.track(
                    "$businessOrPremium cancelled on Play Store",
                    EventParams.of("possible_account_hold", "n")
                )

                // The add and remove calls return whether the set changed. This moves the order
                // from account hold to cancelled, and each preference below is rewritten only when
                // its own set actually changed.
                val newCancellation = cancelledOrderIds.add(cancelledPurchase.uniqueOrderId())
                val existsAccountHold = accountHoldOrderIds.remove(cancelledPurchase.uniqueOrderId())

                if (newCancellation)
                    userPrefs.putNullableStringSet("prefsKeyCancelledOrderIds", cancelledOrderIds)

                if (existsAccountHold)
                    userPrefs.putNullableStringSet("prefsKeyAccountHoldOrderIds", accountHoldOrderIds)

                if (newCancellation) {
                    resetSupport()

                    // If the order id is already in the default preferences' pending-cancellation
                    // set, only the cancelled-in-app flag is set. Otherwise the downgrade screen
                    // opens with the first SKU and the purchase serialized to JSON as a
                    // one-element list.
                    if (getDefaultPreferences().getStringSet("prefsKeyOrderIdsPendingCancellation")
                            .contains(cancelledPurchase.uniqueOrderId())
                    ) {
                        userPrefs.putBoolean("prefsKeyCancelledInApp", true)
                    } else {
                        activity.startActivity(newIntentForClass(
                            activity,
                            DowngradeActivity::class.java,
                            "argFromInApp" to false,
                            "item" to cancelledPurchase.skus.first(),
                            "PURCHASES_TO_REPLACE" to gson.toJson(listOf(cancelledPurchase), PurchaseListTypeToken().type)
                        ))
                    }
                    // Returning here skips both checkAccountHoldFor and onInventoryChecked for
                    // this reply.
                    return
                }
            } else if (response?.code == 409) {
                // A 409 adds the order id to the foreign set in userPrefs. A 400 instead writes to
                // the default preferences, and any other non-null code is only reported.
                userPrefs.putNullableStringSet(
                    "prefsKeyForeignOrderIds",
                    userPrefs.getStringSet("prefsKeyForeignOrderIds") + cancelledPurchase.uniqueOrderId()
                )
            } else if (response?.code == 400) {
                getDefaultPreferences().putNullableStringSet(
                        "prefsKeyInvalidOrderIds",
                        getDefaultPreferences().getStringSet("prefsKeyInvalidOrderIds") + cancelledPurchase.uniqueOrderId()
                )
            } else if (response != null) {
                ErrorReporter.report(Exception("processGooglePayment failed for ${cancelledPurchase.orderId}, status: ${response.code}"))
            }

            // This is reached after a repeated cancellation, a failure code, or a null response.
            sessionListener.checkAccountHoldFor(
                iab, productDetails, purchases, subscriptions, accountHoldOrderIds,
                cancelledOrderIds, restoredPurchaseToken, userPrefs, activity
            )
        } else {
            iab.onInventoryChecked()
        }
    }
}
