/*
 * Configures an alert with a neutral button labelled with Constants.supportEmail. Tapping it opens
 * a purchase support contact with details attached, tagged with the reason
 * "payment_issue_wrong_workspace" and the Stripe setup intent serialized as JSON.
 */
package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog
import com.dorderio.core.base.formatString
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.toJsonString
import com.dorderio.pdf.R
import com.stripe.android.model.SetupIntent

private class ContactSupportAlertConfig(

    private val iab: Iab,
    private val setupIntent: SetupIntent

) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(alert: AlertBuilder<out AlertDialog>) {
        alert.neutralButton(R.string.contact_s.formatString(Constants.supportEmail)) { _ ->
            iab.activity?.contactSupport(Support.PURCHASE, withDetails = true) {
                it.put("reason", "payment_issue_wrong_workspace")
                    .put("purchase_json", setupIntent.toJsonString())
            }
        }
    }
}
