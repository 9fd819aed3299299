/*
 * Handles subscription query results on the keep-subscription path: for a running activity and a
 * null result it opens management for a purchase of the same tier, or the matching plans screen
 * when none fits.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.openBusinessPlans
import com.dorderio.app.utilities.openPlans
import com.dorderio.app.utilities.openSubscriptionManagement
import com.dorderio.core.util.hideProgress

internal class DowngradeSubscriptionCallback(
    private val activity: DowngradeActivity,
    private val iab: BillingHelper
) : (BillingResult?, List<SkuDetails>, List<Purchase>) -> Unit {

    override fun invoke(result: BillingResult?, skuDetailsList: List<SkuDetails>, purchases: List<Purchase>) {
        if (result == null && activity.isRunning()) {
            // Match a subscription of the same tier, business or not
            val flavorSubscription = purchases.firstOrNull {
                // A purchase matches when any SKU contains ".business." exactly when the activity
                // is business, so "a.business.b" matches only business.
                it.skus.any { it.contains(".business.") == activity.isBusiness }
            }

            if (flavorSubscription != null)
                activity.openSubscriptionManagement(flavorSubscription.skus.first(), DowngradeFinishOnRestore(activity))
            else {
                if (activity.isBusiness) {
                    activity.openBusinessPlans("Keep subscription")
                } else {
                    activity.openPlans("Keep subscription")
                }
            }
        } else if (activity.isRunning()) {
            activity.finish()
        }

        iab.dispose()
        activity.hideProgress()
    }
}
