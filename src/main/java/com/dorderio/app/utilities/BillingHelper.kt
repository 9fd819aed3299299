/*
 * Drives one BillingClient through callbacks. After connect, queryProducts registers a pending
 * query under a fresh request code and gets product details from the cache or the store. Those
 * details are merged, purchases of the same type are asked for, and finishQuery calls the caller
 * exactly once. The companion handlers do the merging and filtering on the helper's cache and
 * pending queries, and record each outcome in the Ref holders they are given. acknowledge and
 * consume act on single purchases. disconnect and dispose, with their aliases, end the connection;
 * dispose also drops pending queries, whose callbacks then never fire.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dorderio.stubs.PlayBillingStandIn
import kotlin.jvm.internal.Ref

/**
 * One connection to the store's billing service: connect, query the product details and the
 * purchases the store reports, acknowledge or consume a purchase, then dispose. The store here is
 * the Play Billing stand-in, which reports no purchases, so the user stays unpaid.
 */
class BillingHelper {
    /** The store's client while connected, else null. */
    var billingClient: BillingClient? = null
        private set

    /**
     * False while disconnected as well as while the client is still being set up.
     */
    val isReady: Boolean
        get() = billingClient?.isReady == true
    /**
     * Keyed by product id, filled only from store answers, and kept across queries until a refresh
     * or dispose.
     */
    private val skuDetailsCache = mutableMapOf<String, SkuDetails>()
    /**
     * Pre-incremented in queryProducts, so the first request code is 1 and each query gets its own
     * key.
     */
    private var lastRequestCode = 0
    /**
     * An entry lives from queryProducts until finishQuery removes it; a later step that finds its
     * entry gone stops quietly.
     */
    private val pendingQueries = mutableMapOf<Int, PendingQuery>()

    private class PendingQuery(
        val skus: List<String>,
        val type: String,
        val callback: (BillingResult?, List<SkuDetails>, List<Purchase>) -> Unit
    ) {
        // Set by queryPurchases just before purchases are asked for; it stays empty if the query
        // ends earlier.
        var skuDetails: List<SkuDetails> = emptyList()
    }

    fun connect(activity: Activity, onPurchasesUpdated: (BillingResult?) -> Unit = {}, callback: (BillingResult) -> Unit) {
        // Purchases made through a billing flow are read back by the next query (onPurchasesUpdated
        // starts it); a failed update is logged.
        val client = PlayBillingStandIn(PurchasesUpdatedListener { result, _ -> if (result.isSuccess) onPurchasesUpdated(result) })
        // Kept before the connection starts, so disconnect can also end a connection that is still
        // being set up.
        billingClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) = callback(billingResult)

            override fun onBillingServiceDisconnected() {
                // Later calls then answer SERVICE_DISCONNECTED until connect is called again.
                billingClient = null
            }
        })
    }

    /**
     * Gets the details of [skus] (from the cache unless [refresh]) and the purchases of that type
     * the store reports for them; [callback] gets a null result on success, else the store's error.
     */
    fun queryProducts(
        skus: List<String>,
        inApp: Boolean,
        refresh: Boolean,
        callback: (BillingResult?, List<SkuDetails>, List<Purchase>) -> Unit
    ) {
        // Only this call requires the client to be ready; acknowledge and consume only require
        // that one exists.
        val client = billingClient?.takeIf { it.isReady }
            ?: return callback(result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED), emptyList(), emptyList())
        val type = if (inApp) BillingClient.SkuType.INAPP else BillingClient.SkuType.SUBS
        val requestCode = ++lastRequestCode
        // Registered before any store call, so an answer that comes back at once can still find
        // its entry.
        pendingQueries[requestCode] = PendingQuery(skus, type, callback)

        // May be partial: with skus [a, b] and only a cached, this is [a], and the store's answer
        // is merged in later.
        val cached = skus.mapNotNull { skuDetailsCache[it] }
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build()
        // refresh ignores the cache and passes no known details; a full cache hit skips the
        // details request and goes straight to purchases.
        if (refresh)
            client.querySkuDetailsAsync(
                params,
                SkuDetailsRefreshCallback(skus, Ref.ObjectRef(), Ref.BooleanRef(), Ref.BooleanRef(), Ref.BooleanRef(),
                    Ref.BooleanRef(), Ref.BooleanRef().apply { element = true }, emptyList(), this, requestCode)
            )
        else if (cached.size == skus.size)
            queryPurchases(requestCode, cached)
        else
            client.querySkuDetailsAsync(
                params,
                SkuDetailsFlowCallback(skus, Ref.ObjectRef(), Ref.BooleanRef(), Ref.BooleanRef(), Ref.BooleanRef(),
                    Ref.BooleanRef(), Ref.BooleanRef(), cached, this, requestCode)
            )
    }

    private fun queryPurchases(requestCode: Int, skuDetails: List<SkuDetails>) {
        val query = pendingQueries[requestCode] ?: return
        // The details are not stored yet, so the caller gets an empty details list along with the
        // error.
        val client = billingClient ?: return finishQuery(requestCode, result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED), emptyList())
        query.skuDetails = skuDetails
        client.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(query.type).build(),
            QueryPurchasesCallback(emptyList(), Ref.ObjectRef(), Ref.BooleanRef(), mutableSetOf(), mutableListOf(),
                Ref.BooleanRef(), Ref.BooleanRef(), Ref.BooleanRef(), Ref.BooleanRef(), this, requestCode,
                query.skus)
        )
    }

    private fun finishQuery(requestCode: Int, error: BillingResult?, purchases: List<Purchase>) {
        // Removing first makes a second finish for the same code, or one after dispose, do
        // nothing.
        val query = pendingQueries.remove(requestCode) ?: return
        query.callback(error, query.skuDetails, purchases)
    }

    fun acknowledge(purchase: Purchase, callback: (BillingResult) -> Unit) {
        val client = billingClient ?: return callback(result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED))
        client.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        ) { callback(it) }
    }

    fun consume(purchase: Purchase, callback: (BillingResult, String) -> Unit) {
        // The token is passed back in both cases, so the caller can match the answer to its
        // purchase.
        val client = billingClient
            ?: return callback(result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED), purchase.purchaseToken)
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { result, token ->
            callback(result, token)
        }
    }

    /** Consumes [purchase]; the store's answer is only logged. */
    fun consumePurchase(purchase: Purchase) = consume(purchase) { result, _ ->
        if (!result.isSuccess) Log.w(TAG, "Consume failed: ${result.responseCode} ${result.debugMessage}")
    }

    fun disconnect() {
        // Does nothing when already disconnected; clearing the field makes later calls answer
        // SERVICE_DISCONNECTED.
        billingClient?.endConnection()
        billingClient = null
    }

    /** The inventory check is over: nothing more is done with this connection. */
    fun onInventoryChecked() = disconnect()

    fun release() = dispose()

    fun dispose() {
        disconnect()
        // Pending queries lose their entries, so their callbacks never fire and any later store
        // answer for them is dropped.
        pendingQueries.clear()
        skuDetailsCache.clear()
    }

    companion object {
        private const val TAG = "BillingHelper"

        /**
         * Only the response code is set; used for answers built without reaching the store.
         */
        private fun result(code: Int): BillingResult = BillingResult.newBuilder().setResponseCode(code).build()

        @JvmStatic
        fun acknowledgePurchase(billingClient: BillingClient?, purchase: Purchase) {
            // With no client, no request is sent; the outcome goes to the listener, not back to
            // the caller.
            billingClient?.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build(),
                BillingAcknowledgeListener()
            )
        }

        @JvmStatic
        fun onPurchaseAcknowledged(billingResult: BillingResult) {
            Log.i(TAG, "Purchase acknowledged: ${billingResult.responseCode} ${billingResult.debugMessage}")
        }

        @JvmStatic
        fun onPurchaseConsumed(billingResult: BillingResult, purchaseToken: String) {
            Log.i(TAG, "Purchase $purchaseToken consumed: ${billingResult.responseCode} ${billingResult.debugMessage}")
        }

        /** Details for the purchase flow: the store's answer is cached and added to the known ones. */
        fun handleSkuDetailsFlow(
            skus: List<String>, resultHolder: Ref.ObjectRef<BillingResult>, successFlag: Ref.BooleanRef,
            errorFlag: Ref.BooleanRef, retryFlag: Ref.BooleanRef, cachedFlag: Ref.BooleanRef, refreshFlag: Ref.BooleanRef,
            skuDetailsList: List<SkuDetails>, helper: BillingHelper, requestCode: Int,
            billingResult: BillingResult, skuDetails: List<SkuDetails>?
        ) {
            resultHolder.element = billingResult
            successFlag.element = billingResult.isSuccess
            errorFlag.element = !successFlag.element
            retryFlag.element = billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
            refreshFlag.element = false
            if (!successFlag.element)
                // On an error the query ends with the store's result and no purchases, and the
                // cache is left unchanged.
                return helper.finishQuery(requestCode, billingResult, emptyList())

            // Details for products that were not asked about are dropped even if the store returns
            // them.
            val received = skuDetails.orEmpty().filter { it.sku in skus }
            received.forEach { helper.skuDetailsCache[it.sku] = it }
            cachedFlag.element = received.isNotEmpty()
            // Received details replace known ones for the same product: known [a, b] and received
            // [b'] give [a, b']; known entries the store left out are kept.
            helper.queryPurchases(requestCode, skuDetailsList.filter { known -> received.none { it.sku == known.sku } } + received)
        }

        /** Details asked for afresh: the cache for these products is replaced by the store's answer. */
        fun handleSkuDetailsRefresh(
            skus: List<String>, resultHolder: Ref.ObjectRef<BillingResult>, successFlag: Ref.BooleanRef,
            errorFlag: Ref.BooleanRef, retryFlag: Ref.BooleanRef, cachedFlag: Ref.BooleanRef, refreshFlag: Ref.BooleanRef,
            skuDetailsList: List<SkuDetails>, helper: BillingHelper, requestCode: Int,
            billingResult: BillingResult, skuDetails: List<SkuDetails>?
        ) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                // Entries are dropped only after a successful answer, so products the store no
                // longer returns leave the cache; on an error the old entries remain.
                skus.forEach { helper.skuDetailsCache.remove(it) }
            handleSkuDetailsFlow(
                skus, resultHolder, successFlag, errorFlag, retryFlag, cachedFlag, refreshFlag,
                skuDetailsList, helper, requestCode, billingResult, skuDetails
            )
            // Set after the shared handling, which clears it, so the holder still marks this
            // answer as a refresh.
            refreshFlag.element = true
        }

        /** The purchases the store reports for the queried products end the query. */
        fun handleQueryPurchases(
            purchases: List<Purchase>, resultHolder: Ref.ObjectRef<BillingResult>, successFlag: Ref.BooleanRef,
            purchaseTokens: MutableSet<String>, skuList: MutableList<String>, errorFlag: Ref.BooleanRef,
            retryFlag: Ref.BooleanRef, acknowledgedFlag: Ref.BooleanRef, consumedFlag: Ref.BooleanRef,
            helper: BillingHelper, requestCode: Int, productIds: List<String?>,
            billingResult: BillingResult, purchaseList: List<Purchase>?
        ) {
            resultHolder.element = billingResult
            successFlag.element = billingResult.isSuccess
            errorFlag.element = !successFlag.element
            retryFlag.element = billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
            if (!successFlag.element)
                // On an error the initial purchases are handed back with the store's result.
                return helper.finishQuery(requestCode, billingResult, purchases)

            // A reported purchase is kept when any of its products was queried and its token is
            // not already in the initial list; with only x queried, reports for x and y keep just
            // x's purchase.
            val reported = purchases + purchaseList.orEmpty().filter { purchase ->
                purchase.skus.any { it in productIds } && purchases.none { it.purchaseToken == purchase.purchaseToken }
            }
            reported.forEach { purchaseTokens += it.purchaseToken; skuList += it.skus }
            // all is true for an empty list, so no purchases counts as all acknowledged; the
            // consumed flag is true only when nothing was reported.
            acknowledgedFlag.element = reported.all { it.isAcknowledged }
            consumedFlag.element = reported.isEmpty()
            // A null error tells the caller that the query succeeded.
            helper.finishQuery(requestCode, null, reported)
        }
    }
}
