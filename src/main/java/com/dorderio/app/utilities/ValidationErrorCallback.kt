/*
 * Handles a failed Google Play purchase validation once connectivity is known, following the same
 * flow as the Stripe purchase failure. The difference is that the dialog's buttons come from
 * ValidationErrorAlert, which receives the SKU details, the retry action, the purchase and both
 * server responses. When online it shows the error dialog with retry, downgrade and contact action
 * keys and refreshes the Iab on dismissal. When offline it only refreshes.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.test.creditPacks
import com.dorderio.app.utilities.test.feedback
import com.dorderio.app.utilities.test.settings
import com.dorderio.app.utilities.test.upgrade
import com.dorderio.core.base.formatString
import com.dorderio.core.base.getString
import com.dorderio.core.util.createDialogWithActions
import com.dorderio.core.util.createDialogWithTextDefaults
import com.dorderio.pdf.R

private class ValidationErrorCallback(
    private val iab: Iab,
    private val productDetails: SkuDetails,
    private val retry: () -> Unit,
    private val purchase: Purchase,
    private val result: ApiResponse<Any>,
    private val unlockResult: ApiResponse<Any>?
) : (Boolean) -> Unit {
    override fun invoke(isOnline: Boolean) {
        // When offline, no dialog is built and nothing is reported.
        if (isOnline) {
            // The actions are attached even when there is no activity to show the dialog in
            (iab.activity?.createDialogWithTextDefaults(
                R.string.something_went_wrong_please_contact_s.formatString(R.string.premium_at_app_com.getString()),
                null,
                ValidationErrorAlert(productDetails, retry, iab, purchase, result, unlockResult)
            )).createDialogWithActions(
                (if (iab is SubscriptionIab) upgrade.button.retry else creditPacks.button.retry).key,
                settings.button.downgrade.key,
                feedback.button.contact.key
            )?.setOnDismissListener { refreshOnDismiss(iab, it) }
        } else
            iab.refresh()
    }

    /**
     * refreshOnDismiss ignores the DialogInterface it is given and refreshes the Iab.
     */
    companion object {
        @JvmStatic
		private fun refreshOnDismiss(iab: Iab, di: DialogInterface) = iab.refresh()
    }
}
