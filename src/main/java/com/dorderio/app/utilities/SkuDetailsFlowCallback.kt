/*
 * Bridges a SkuDetailsResponseListener to BillingHelper.handleSkuDetailsFlow. It holds the SKUs,
 * the current details list, the helper, the request code, and Ref boxes for the result and for the
 * success, error, retry, cached and refresh flags that the handler updates.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlin.jvm.internal.Ref

class SkuDetailsFlowCallback(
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
     * skuDetails may be null and is passed on unchanged. The five BooleanRef flags share one type,
     * so their order must match the handler's parameters.
     */
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: MutableList<SkuDetails>?) {
        BillingHelper.handleSkuDetailsFlow(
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
