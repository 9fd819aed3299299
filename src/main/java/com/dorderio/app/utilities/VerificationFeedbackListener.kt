/*
 * Invoked with a DialogInterface after a purchase verification failure, this listener logs an
 * error report and opens a purchase support contact. The contact carries the billing result and,
 * when present, the unverified purchase's JSON and order ID. It then finishes the activity three
 * seconds later.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.BillingResult
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.ErrorReporter

internal class VerificationFeedbackListener(
    private val iab: Iab,
    private val verificationResult: BillingResult,
    private val unverifiedPurchase: Purchase?
) : (DialogInterface) -> Unit {
    override fun invoke(di: DialogInterface) {
        ErrorReporter.report("${iab.displayName()} purchase failed, sending feedback")
        iab.activity?.contactSupport(Support.PURCHASE, withDetails = true) {
            it.put("reason", "payment_issue").put("response", verificationResult.toString())
            // When unverifiedPurchase is null, only the reason and the billing response are sent.
            unverifiedPurchase?.let { purchase ->
                it.put("purchase_json", purchase.originalJson).put("failed_google_order", purchase.orderId)
            }
        }
        // iab.activity is read again when the 3000 ms delay ends, so if it is null by then nothing
        // is finished.
        runDelayed(3000L) { iab.activity?.finish() }
    }
}
