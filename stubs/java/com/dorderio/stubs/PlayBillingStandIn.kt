// Stand-in for the Play Store billing service (no Play Store here): connects, sells nothing and
// reports no purchases or product details, so the user stays unpaid (a test may set the details). Only a test's own call to setTestPurchases can
// put purchases in; acknowledging or consuming answers ITEM_NOT_OWNED for any other token. The
// backend stand-in asks issuedPurchase whether a purchase token came from this store.
package com.dorderio.stubs

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Answers from in-memory lists shared by every instance through the companion, and posts each
 * listener callback to the main looper, so results arrive after the call returns. The
 * purchases-updated listener passed in is never called, unlike the library, which reports purchase
 * changes through it.
 */
class PlayBillingStandIn(private val purchasesUpdatedListener: PurchasesUpdatedListener) : BillingClient() {
    private val main = Handler(Looper.getMainLooper())
    private var connected = false

    override fun getConnectionState(): Int = if (connected) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
    override fun isReady(): Boolean = connected

    override fun startConnection(listener: BillingClientStateListener) {
        connected = true
        main.post { listener.onBillingSetupFinished(result(BillingResponseCode.OK)) }
    }

    override fun endConnection() {
        connected = false
    }

    /**
     * Every feature is reported unsupported without checking, where the library answers per
     * feature.
     */
    override fun isFeatureSupported(feature: String): BillingResult = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)

    /** Nothing is for sale: the flow doesn't open. */
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult =
        result(BillingResponseCode.ITEM_UNAVAILABLE)

    override fun showInAppMessages(
        activity: Activity,
        params: InAppMessageParams,
        listener: InAppMessageResponseListener
    ): BillingResult = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)

    override fun launchPriceChangeConfirmationFlow(
        activity: Activity,
        params: PriceChangeFlowParams,
        listener: PriceChangeConfirmationListener
    ) {
        main.post { listener.onPriceChangeConfirmationResult(result(BillingResponseCode.FEATURE_NOT_SUPPORTED)) }
    }

    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = testProducts.filter { it.sku in params.skusList && it.type == params.skuType }
        main.post { listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details) }
    }

    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        // Answers an empty list whatever the params; products set through setTestProducts reach
        // only querySkuDetailsAsync.
        main.post { listener.onProductDetailsResponse(result(BillingResponseCode.OK), emptyList()) }
    }

    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        main.post { listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), testPurchases.toList()) }
    }

    override fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        main.post { listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), testPurchases.toList()) }
    }

    override fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) {
        main.post { listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), emptyList()) }
    }

    override fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) {
        main.post { listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), emptyList()) }
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        // Only the token is checked: the stored purchase is not marked acknowledged, so later
        // queries report it unchanged.
        val owned = testPurchases.any { it.purchaseToken == params.purchaseToken }
        main.post {
            listener.onAcknowledgePurchaseResponse(result(if (owned) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED))
        }
    }

    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val owned = testPurchases.removeAll { it.purchaseToken == params.purchaseToken }
        main.post {
            listener.onConsumeResponse(
                result(if (owned) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED),
                params.purchaseToken
            )
        }
    }

    private fun result(code: Int): BillingResult = BillingResult.newBuilder().setResponseCode(code).build()

    companion object {
        private val testPurchases = mutableListOf<Purchase>()
        private val testProducts = mutableListOf<SkuDetails>()

        /** The purchase this store issued with [purchaseToken] (and not consumed), else null. */
        fun issuedPurchase(purchaseToken: String?): Purchase? = testPurchases.firstOrNull { it.purchaseToken == purchaseToken }

        /** For tests only: the purchases the store reports from now on. */
        fun setTestPurchases(purchases: List<Purchase>) {
            testPurchases.clear()
            testPurchases.addAll(purchases)
        }

        /** For tests only: the product details the store reports from now on. */
        fun setTestProducts(products: List<SkuDetails>) {
            testProducts.clear()
            testProducts.addAll(products)
        }
    }
}
