package com.dorderio.app.activity

import android.app.Activity
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.openSubscriptionManagement
import com.dorderio.core.base.hideKeyboard
import com.dorderio.core.util.textOf
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

/**
 * Sends the feedback, then either finishes or goes on into subscription management.
 */
internal suspend fun DowngradeActivity.submitFeedback() {
    // The reason key is the checked radio button's entry name without its two-character prefix
    sendFeedback(resources.getResourceEntryName(reasonsGroup.checkedRadioButtonId).substring(2), textOf(feedbackInput))

    toast(R.string.thank_you_for_giving_us_feedback)
    // RESULT_OK is set before branching, so the caller sees success on every path.
    setResult(Activity.RESULT_OK)

    if (!shouldManageSubscription) {
        finish()
        return
    }

    // A known SKU skips the billing lookup entirely.
    val sku = activeSku
    if (sku != null) {
        openSubscriptionManagement(sku, DowngradeOpenFlavor(sku, this))
        return
    }

    hideKeyboard()
    showProgress(R.string.checking_for_existing_purchases, R.string.loading)

    // Look up the SKU of a currently active sub, if any
    val iab = BillingHelper()
    // Whichever callback ends this chain disposes iab.
    iab.connect(this, callback = DowngradeBillingResultCallback(this, iab))
}
