/*
 * Takes the subscription flavor found for the user, queries that flavor's subscription SKUs
 * without a refresh, and hands the results to DowngradeRestoreCallback with the same
 * BillingHelper.
 */
package com.dorderio.app.activity

import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.forFlavor
import com.dorderio.app.utilities.showNoSubscriptionFound
import com.dorderio.core.util.hideProgress

internal class DowngradeFlavorCallback(
    private val activity: DowngradeActivity,
    private val iab: BillingHelper
) : (String?) -> Unit {

    override fun invoke(flavor: String?) {
        if (activity.isAlive() && flavor != null) {
            val skuDetails = Constants.subscriptionSkus().forFlavor(flavor)
            iab.queryProducts(
                skus = skuDetails,
                inApp = false,
                refresh = false,
                callback = DowngradeRestoreCallback(activity, iab)
            )
        } else if (activity.isRunning()) {
            activity.showNoSubscriptionFound(DowngradeFinishOnFlavor(activity))
            iab.dispose()
            activity.hideProgress()
        }
    }
}
