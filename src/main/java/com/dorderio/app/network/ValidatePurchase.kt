package com.dorderio.app.network

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.core.base.appPackageName

/**
 * Validates a Google Play purchase with the backend API.
 *
 * The function builds a JSON payload containing order details, product information, and
 * the Android package name, then sends it to the backend for validation as a
 * [PaymentMethod.GOOGLE] payment.
 *
 * @param purchase The Google Play [Purchase] object to validate.
 * @param isSubscription Whether the product is a subscription (true) or a one-time purchase (false).
 * @param product The product SKU/ID being purchased.
 * @param productDetails Optional [SkuDetails] object with pricing information. If provided and the purchase
 *        contains the SKU, pricing details (currency, full price, introductory price in currency units)
 *        are included in the validation payload.
 * @return A [RepositoryResult] containing the repository result of the validation request.
 */
suspend fun PaymentRepository.validatePurchase(
    purchase: Purchase,
    isSubscription: Boolean,
    product: String,
    productDetails: SkuDetails?
): RepositoryResult<*>? {
    val joData = newJsonObject()
        .put("order_id", purchase.orderId)
        .put(if (isSubscription) "subscription_id" else "product_id", product)
        .put("purchase_token", purchase.purchaseToken)
        .put("package_name", appPackageName)

    // Pricing is added only when productDetails.sku is among the values returned by purchase.skus,
    // so prices from other details are never sent.
    if (productDetails != null && purchase.skus.contains(productDetails.sku)) {
        joData.put("currency", productDetails.priceCurrencyCode)
            .put("full_price", (productDetails.priceAmountMicros / 1000000.0).toString())
            .put("introductory_price", (productDetails.introductoryPriceAmountMicros / 1000000.0).toString())
    }

    return processPayment(joData, product, PaymentMethod.GOOGLE)
}
