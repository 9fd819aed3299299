/*
 * Processes the result of a billing inventory query for a SubscriptionIab. It records the active
 * purchases and sets aside purchases that are not handled here, then picks one purchase to act on.
 * That purchase is consumed, or it is passed to iab.handleExistingPurchase together with the
 * set-aside list. When no purchase is found, the flow can start buying an item that the current
 * activity requested. All state is shared through the iab object and top-level values, which this
 * callback overwrites or extends.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.core.base.removeKey
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.md5

/**
 * Handles the result of an inventory check: updates the known purchases and either handles an existing purchase
 * or continues with a purchase of the requested item.
 */
internal class CheckInventoryCallback(
        private val iab: SubscriptionIab,
        private val knownForeignPurchases: List<Purchase>?
) : (List<SkuDetails>, List<Purchase>) -> Unit {
    companion object {
        /**
         * True when iab.purchases is null or empty, or when the purchase's orderId is not among
         * them; with known orders A and B, order C gives true and A gives false.
         */
        fun isNotKnownPurchase(purchase: Purchase, iab: SubscriptionIab) =
                iab.purchases?.isEmpty() != false || purchase.orderId !in iab.purchases!!.map { it.orderId }
    }

    override fun invoke(productDetails: List<SkuDetails>, purchases: List<Purchase>) {
        onInventoryChecked(productDetails, purchases)
    }

    private fun onInventoryChecked(productDetails: List<SkuDetails>, purchases: List<Purchase>) {
        iab.activePurchases = purchases.asSequence()
                .filter(PurchaseFilter(iab))
                .map(PurchaseSkusGetter.skusGetter)
                .toList()

        // A list passed in at construction is used as is, and the sorting below is skipped.
        var previousPurchases: List<Purchase>? = knownForeignPurchases
        if (previousPurchases == null) {
            // Remember the purchases that are not handled here
            iab.purchases = purchases.filterTo(iab.purchases ?: ArrayList()) { purchase ->
                hasPurchaseState(Purchase.PurchaseState.PENDING, purchase)
                        || purchase.orderId in iab.cancelledOrderIds
                        || purchase.orderId in iab.ignoredOrderIds
                        || iab.isBusiness && hasActiveSubscription() && purchase.skus.none { it.contains(".business.") }
                        || (iab.isProOnly || hasProPlan() || hasProPlusPlan() || hasProTrial()) && hasActiveSubscription()
                        && purchase.skus.none { it.contains(".pro.") }
                        || iab.keepUnacknowledgedPurchases && !purchase.isAcknowledged
            }

            // A purchase whose accountIdentifiers is null also counts as another account's,
            // because null never equals the hash.
            previousPurchases = if (SignedIn()) {
                // Purchases made with another account are taken out of the known purchases
                val accountId = md5(userId())
                iab.purchases?.filter { it.accountIdentifiers?.obfuscatedAccountId != accountId }?.also {
                    iab.purchases?.removeAll(it)
                }
            } else iab.purchases?.toList()?.also { iab.purchases?.clear() }
        }

        // Product details and the query flag are stored only while the iab is not yet ready.
        if (!iab.isReady) {
            iab.purchaseQueried = true
            iab.productDetails = productDetails
        }

        /*
         * A purchase passed in through the activity's intent takes precedence
         */

        val extraPurchase = Unit.takeIf { iab.currentActivity?.intent?.hasExtra("argPurchaseSignature") == true }?.let {
            val extraPurchase = Purchase(
                iab.currentActivity?.intent?.getStringExtra("argPurchase") ?: return@let null,
                iab.currentActivity?.intent?.getStringExtra("argPurchaseSignature") ?: return@let null
            )

            purchases.find { it.purchaseToken == extraPurchase.purchaseToken }
        }

        // The searches run from strictest to loosest. First comes an acknowledged, purchased item
        // of the matching business or pro kind, then an acknowledged one in the unspecified state,
        // then any non-pending, non-cancelled one with a fitting SKU, and finally the same search
        // allowing cancelled orders. Every search skips purchases that are already known.
        val thePurchase = extraPurchase
                ?: purchases.find { purchase ->
                    purchase.isAcknowledged && hasPurchaseState(Purchase.PurchaseState.PURCHASED, purchase) && iab.isBusiness == purchase.skus.any { it.contains(".business.") } && (iab.isBusiness || !iab.isProOnly || purchase.skus.any { it in Constants.proSkus }) && isNotKnownPurchase(purchase, iab)
                }
                ?: purchases.find { purchase ->
                    purchase.isAcknowledged && hasPurchaseState(Purchase.PurchaseState.UNSPECIFIED_STATE, purchase) && iab.isBusiness == purchase.skus.any { it.contains(".business.") } && (iab.isBusiness || !iab.isProOnly || purchase.skus.any { it in Constants.proSkus }) && isNotKnownPurchase(purchase, iab)
                } ?: purchases.find { purchase ->
                    !hasPurchaseState(Purchase.PurchaseState.PENDING, purchase) && !iab.cancelledOrderIds.contains(purchase.orderId) && purchase.skus.any { sku -> iab.isBusiness == ".business." in sku && (iab.isBusiness || if (iab.isProOnly) sku in Constants.proSkus else !sku.startsWith("credits.1.1".substringAfterLast('.'))) } && isNotKnownPurchase(purchase, iab)
                } ?: purchases.find { purchase ->
                    !hasPurchaseState(Purchase.PurchaseState.PENDING, purchase) && purchase.skus.any { sku -> iab.isBusiness == ".business." in sku && (iab.isBusiness || if (iab.isProOnly) sku in Constants.proSkus else !sku.startsWith("credits.1.1".substringAfterLast('.'))) } && isNotKnownPurchase(purchase, iab)
                }

        // A signed-out purchase that was among the set-aside ones is consumed instead of being
        // treated as an active subscription.
        if (thePurchase != null && !SignedIn() && previousPurchases?.contains(thePurchase) == true) {
            iab.currentActivity?.apply {
                consumePurchase(this, thePurchase, iab.billingCallback(), ConsumePurchaseCallback(iab))
            }
            iab.finishPurchase()
        } else if (thePurchase != null) {
            ErrorReporter.report("${iab.tag} found existing purchase")

            val isCancelled = thePurchase.orderId in iab.cancelledOrderIds

            if (isCancelled)
                removeKey(userPreferences, "prefsKeyCancelledInApp")

            // The order IDs are replaced with those of the whole inventory, dropping null IDs,
            // while the SKUs are added to purchasedProducts.
            subscriptionOrderIds = purchases.mapNotNull { it.orderId }.toSet()

            purchasedProducts += purchases.flatMap { it.skus }

            iab.handleExistingPurchase(
                    thePurchase,
                    thePurchase.skus.firstNotNullOfOrNull { iab.getSkuDetails(it) },
                    isCancelled,
                    false,
                    knownPurchases = previousPurchases
            )
        } else {
            ErrorReporter.report("${iab.tag} no existing purchases")

            iab.purchaseInProgress = true

            // Without a pending SKU, an item requested by the activity is bought once its details are available
            if (iab.pendingSku == null) {
                iab.finishPurchase()

                val sku = iab.currentActivity?.purchaseItem
                // The requested item is bought only if it is listed in productDetails. Clearing
                // purchaseItem and the "item" extra stops a later inventory check from posting the
                // same purchase again.
                if (sku != null && sku in productDetails.map { it.sku }) {
                    iab.currentActivity?.purchaseItem = null
                    iab.currentActivity?.intent?.removeExtra("item")
                    iab.postToMain(ItemPurchaseCallback(sku))
                }
            }
        }
    }
}
