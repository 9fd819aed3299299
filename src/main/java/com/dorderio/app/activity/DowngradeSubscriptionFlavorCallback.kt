/*
 * Takes the subscription flavor, queries that flavor's subscription SKUs without a refresh, and
 * passes the results to DowngradeSubscriptionCallback with the same BillingHelper.
 */
package com.dorderio.app.activity

import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.forFlavor
import com.dorderio.app.utilities.showSubscriptionError
import com.dorderio.core.util.hideProgress

internal class DowngradeSubscriptionFlavorCallback(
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
                callback = DowngradeSubscriptionCallback(activity, iab)
            )
        } else if (activity.isAlive()) {
            activity.showSubscriptionError()
            iab.dispose()
            activity.hideProgress()
        }
    }
}
