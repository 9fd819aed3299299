/*
 * Handles a failed Stripe-backed purchase once connectivity is known. When online it shows an
 * error dialog that offers retry or contacting support, and when offline it only refreshes the
 * Iab. The retry action key depends on whether the Iab is a SubscriptionIab or a credit-pack flow.
 * Dismissing the dialog also refreshes the Iab.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.test.creditPacks
import com.dorderio.app.utilities.test.feedback
import com.dorderio.app.utilities.test.settings
import com.dorderio.app.utilities.test.upgrade
import com.dorderio.core.base.formatString
import com.dorderio.core.base.getString
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.createDialogWithActions
import com.dorderio.core.util.createDialogWithTextDefaults
import com.dorderio.pdf.R
import com.stripe.android.model.SetupIntent

private class PurchaseFailureCallback(
    private val iab: Iab,
    private val retry: () -> Unit,
    private val setupIntent: SetupIntent,
    private val result: ApiResponse<Any>,
    private val unlockResult: ApiResponse<Any>?
) : (Boolean) -> Unit {
    override fun invoke(isOnline: Boolean) {
        // When offline, no dialog is shown and no issue is reported, so only the refresh runs.
        if (isOnline) {
            // The actions are attached even when there is no activity to show the dialog in
            (iab.activity?.createDialogWithTextDefaults(
                R.string.something_went_wrong_please_contact_s.formatString(R.string.premium_at_app_com.getString()),
                null,
                {
                    // The caller supplies the retry lambda, so this class runs it without knowing
                    // what retrying involves.
                    resourceButton(R.string.retry) {
                        retry()
                    }

                    // Tapping this button first logs an error report named after the Iab and then
                    // files the issue report.
                    button(R.string.contact_s.formatString(Constants.supportEmail)) { _ ->
                        ErrorReporter.report("${iab.displayName()} purchase failed, sending feedback")
                        // Sends both the purchase response and the optional unlock response, and
                        // when unlockResult is null its code and data are passed as null.
                        iab.reportPurchaseIssue(
                            setupIntent,
                            "payment_issue",
                            result.code,
                            result.data,
                            unlockResult?.code,
                            unlockResult?.data
                        )
                    }
                }
            )).createDialogWithActions(
                (if (iab is SubscriptionIab) upgrade.button.retry else creditPacks.button.retry).key,
                settings.button.downgrade.key,
                feedback.button.contact.key
            )?.setOnDismissListener { refreshOnDismiss(iab, it) }
        } else
            iab.refresh()
    }

    /**
     * refreshOnDismiss ignores the DialogInterface and only refreshes the Iab, so any dismissal of
     * the dialog leads to a refresh.
     */
    companion object {
        @JvmStatic
		private fun refreshOnDismiss(iab: Iab, di: DialogInterface) = iab.refresh()
    }
}
