/*
 * Bridges Play Billing's purchases-query listener to BillingHelper.handleQueryPurchases. The
 * constructor captures the caller's shared state: Ref boxes for the result and for the success,
 * error, retry, acknowledged and consumed flags, plus mutable token and SKU collections, so the
 * static handler can update them when the response arrives.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import kotlin.jvm.internal.Ref

class QueryPurchasesCallback(
    val purchases: List<Purchase>,
    val resultHolder: Ref.ObjectRef<BillingResult>,
    val successFlag: Ref.BooleanRef,
    val purchaseTokens: MutableSet<String>,
    val skuList: MutableList<String>,
    val errorFlag: Ref.BooleanRef,
    val retryFlag: Ref.BooleanRef,
    val acknowledgedFlag: Ref.BooleanRef,
    val consumedFlag: Ref.BooleanRef,
    val helper: BillingHelper,
    val requestCode: Int,
    val productIds: List<String?>
) : PurchasesResponseListener {
    /**
     * The captured values go first and the listener's arguments last, matching the handler's
     * parameter order. Reordering either side would silently swap the same-typed BooleanRef flags.
     */
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchaseList: MutableList<Purchase>) {
        BillingHelper.handleQueryPurchases(
            purchases,
            resultHolder,
            successFlag,
            purchaseTokens,
            skuList,
            errorFlag,
            retryFlag,
            acknowledgedFlag,
            consumedFlag,
            helper,
            requestCode,
            productIds,
            billingResult,
            purchaseList
        )
    }
}
