/*
 * Bridges a SkuDetailsResponseListener to BillingHelper.handleSkuDetailsRefresh. It carries the
 * same captured state as the flow callback: SKUs, the details list, the helper, the request code,
 * and Ref boxes for the result and the success, error, retry, cached and refresh flags.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlin.jvm.internal.Ref

class SkuDetailsRefreshCallback(
    val skus: List<String>,
    val resultHolder: Ref.ObjectRef<BillingResult>,
    val successFlag: Ref.BooleanRef,
    val errorFlag: Ref.BooleanRef,
    val retryFlag: Ref.BooleanRef,
    val cachedFlag: Ref.BooleanRef,
    val refreshFlag: Ref.BooleanRef,
    val skuDetailsList: List<SkuDetails>,
    val helper: BillingHelper,
    val requestCode: Int
) : SkuDetailsResponseListener {
    /**
     * A null skuDetails is forwarded as is. Because the flags are all BooleanRef, a reordered
     * argument would compile and still swap meanings.
     */
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: MutableList<SkuDetails>?) {
        BillingHelper.handleSkuDetailsRefresh(
            skus,
            resultHolder,
            successFlag,
            errorFlag,
            retryFlag,
            cachedFlag,
            refreshFlag,
            skuDetailsList,
            helper,
            requestCode,
            billingResult,
            skuDetails
        )
    }
}
