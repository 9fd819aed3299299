/*
 * Routes the server's reply for a purchase. Codes below 300, such as 200, go straight to callback.
 * A 409 on a one-off purchase is acknowledged locally, and callback is not called. Every other
 * case, including a null response, is reported unless handled is true, then forwarded to callback
 * before billing closes.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.util.ErrorReporter

class PaymentResponseHandler(
    private val callback: (ApiResponse<*>?) -> Unit,
    private val isSubscription: Boolean,
    private val iab: Iab,
    private val purchase: Purchase
) : ((ApiResponse<*>?) -> Unit) {
    override fun invoke(response: ApiResponse<*>?) {
        if (response != null && response.code < 300)
            callback(response)
        else if (!isSubscription && response?.code == 409) {
            // Conflict on a one-off purchase: finish it locally
            BillingHelper.acknowledgePurchase(iab.billingClient, purchase)

            // A waiting request keeps billing open.
            if (iab.pendingRequest == null)
                iab.closeBilling()
        } else {
            if (response?.handled != true) {
                val e = Exception("processGooglePayment failed for ${purchase.c()}, purchase will be auto refunded: ${response?.code} ${response?.result}")
                ErrorReporter.report(e)
            }

            callback(response)

            iab.closeBilling()
        }
    }
}
