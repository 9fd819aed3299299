/*
 * Configures the purchase error dialog with a retry button for the product and one secondary
 * choice that depends on the state of Google services.
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.onCancel
import com.dorderio.pdf.R

internal class ShowPurchaseErrorDialog(private val iab: SubscriptionIab, private val enableGoogleServices: Boolean,
                                      private val product: String) : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<AlertDialog>) {
        alertCompat.apply {
            positiveButton(R.string.retry, RetryPurchaseClickListener(iab, product))
            // This is checked first, so when services are unavailable there is no second button,
            // only a cancel handler, even if enableGoogleServices is set.
            if (iab.isGoogleServicesUnavailable)
                onCancel(CancelClickListener)
            else if (enableGoogleServices)
                negativeButton(R.string.fix, FixGoogleServicesClickListener(iab))
            else
                negativeButton(R.string.pay_by_credit_card, PayByCardClickListener(iab, product))
        }
    }
}
