package com.dorderio.app.utilities

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/**
 * Finishes purchases with the store's billing client: a purchase the server already knows is
 * acknowledged, and the store's answers are logged. Without the store (as on this machine) the
 * client never connects, so nothing is ever acknowledged and the user stays unpaid.
 */
object BillingHelper {
    private const val TAG = "BillingHelper"

    @JvmStatic
    fun acknowledgePurchase(billingClient: BillingClient?, purchase: Purchase) {
        billingClient?.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build(),
            BillingAcknowledgeListener()
        )
    }

    @JvmStatic
    fun onPurchaseAcknowledged(billingResult: BillingResult) {
        Log.i(TAG, "Purchase acknowledged: ${billingResult.responseCode} ${billingResult.debugMessage}")
    }

    @JvmStatic
    fun onPurchaseConsumed(billingResult: BillingResult, purchaseToken: String) {
        Log.i(TAG, "Purchase $purchaseToken consumed: ${billingResult.responseCode} ${billingResult.debugMessage}")
    }
}
