/*
 * Handles the server's reply to an account hold restore by releasing billing, then either waiting
 * for the restored purchase to become entitled or adding its order to a stored set of invalid
 * order ids.
 */
package com.dorderio.app.utilities

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getStringSet
import com.dorderio.core.base.putNullableStringSet

class AccountHoldResultHandler(
    private val iab: BillingHelper,
    private val activity: Activity,
    private val restoredPurchase: Purchase
) : (ApiResponse<*>?) -> Unit {
    override fun invoke(response: ApiResponse<*>?) {
        // Runs first, so the helper is released on every outcome, null included.
        iab.release()

        // A status of 204 takes this branch, while 404 or null matches neither branch and does
        // nothing.
        if (response != null && response.status < 300) {
            activity.awaitCondition(RestoredPurchaseEntitlementCheck(restoredPurchase), analytics = AccountHoldRestoredAnalytics)
        } else if (response != null && response.status == 400) {
            getDefaultPreferences().putNullableStringSet(
                "prefsKeyInvalidOrderIds",
                getDefaultPreferences().getStringSet("prefsKeyInvalidOrderIds") + restoredPurchase.uniqueOrderId()
            )
        }
    }
}
