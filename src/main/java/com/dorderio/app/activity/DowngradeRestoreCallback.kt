/*
 * Receives subscription query results and, for a running activity, opens subscription management
 * for the first purchase passing n, or shows a no-subscription message. The helper is disposed and
 * progress hidden in every case.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.openSubscriptionManagement
import com.dorderio.app.utilities.showNoSubscriptionFound
import com.dorderio.core.util.hideProgress

internal class DowngradeRestoreCallback(
    private val activity: DowngradeActivity,
    private val iab: BillingHelper
) : (BillingResult?, List<SkuDetails>, List<Purchase>) -> Unit {

    override fun invoke(result: BillingResult?, skuDetailsList: List<SkuDetails>, purchases: List<Purchase>) {
        if (activity.isRunning()) {
            val purchase =
                if (result == null)
                    purchases.firstOrNull { it.n() }
                else
                    null

            if (purchase != null)
                activity.openSubscriptionManagement(purchase.skus.first(), DowngradeHandlePurchase(purchase, activity))
            else
                activity.showNoSubscriptionFound(DowngradeFinishWithoutPurchase(activity))
        }

        iab.dispose()
        activity.hideProgress()
    }
}
