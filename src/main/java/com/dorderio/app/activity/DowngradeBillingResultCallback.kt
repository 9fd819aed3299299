/*
 * Receives the billing connection result in the downgrade flow and either moves on to a flavor
 * lookup, handing the same BillingHelper along, or ends the flow.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.BillingResult
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.fetchSubscriptionFlavor
import com.dorderio.app.utilities.isSuccess
import com.dorderio.app.utilities.showNoSubscriptionFound
import com.dorderio.core.util.hideProgress

internal class DowngradeBillingResultCallback(
    private val activity: DowngradeActivity,
    private val iab: BillingHelper
) : (BillingResult) -> Unit {

    override fun invoke(billingResultUpdatePurchases: BillingResult) {
        // Both a live activity and a successful result are needed; failing either disposes the
        // helper and clears progress here.
        if (activity.isAlive() && billingResultUpdatePurchases.isSuccess) {
            activity.fetchSubscriptionFlavor(callback = DowngradeFlavorCallback(activity, iab))
        } else {
            activity.showNoSubscriptionFound(DowngradeFinishOnBilling(activity))
            iab.dispose()
            activity.hideProgress()
        }
    }
}
