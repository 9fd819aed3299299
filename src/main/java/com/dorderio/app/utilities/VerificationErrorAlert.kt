/*
 * Fills in the alert shown after purchase verification fails. The positive button offers contact
 * with support and passes verificationError and the purchase to VerificationFeedbackListener. A
 * cancel-subscription button is added only when there is a purchase and its details have type
 * "subs".
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.BillingResult
import com.dorderio.core.base.formatString
import com.dorderio.core.util.AlertBuilder
import com.dorderio.pdf.R

class VerificationErrorAlert(
    private val unverifiedPurchase: Purchase?,
    private val productDetails: SkuDetails?,
    private val iab: Iab,
    private val verificationError: BillingResult
) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<out AlertDialog>) = with(alertCompat) {
        positiveButton(formatString(R.string.contact_s, Constants.supportContact), VerificationFeedbackListener(iab, verificationError, unverifiedPurchase))

        // This check meets CancelSubscriptionClickListener's requirement of a non-null purchase.
        if (unverifiedPurchase != null && productDetails?.type == "subs")
            negativeButton(R.string.cancel_subscription, CancelSubscriptionClickListener(iab, unverifiedPurchase, productDetails))
    }
}
