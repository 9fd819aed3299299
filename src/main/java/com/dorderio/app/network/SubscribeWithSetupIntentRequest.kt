package com.dorderio.app.network

import com.dorderio.app.utilities.newJsonObject
import com.dorderio.core.util.normalized
import com.stripe.android.model.SetupIntent

/**
 * Processes a subscription payment using a Stripe SetupIntent.
 *
 * This function handles the confirmation of a [SetupIntent] through the backend,
 * adjusting the subscription plan and duration based on the product identifier.
 *
 * @receiver PaymentRepository instance used to process the payment request.
 * @param plan The base subscription plan identifier (e.g., "business").
 * @param product The SKU or product identifier, which may contain keywords like "daily", "weekly", "discount", etc.
 * @param setupIntent The Stripe [SetupIntent] object containing payment method details.
 * @param discountCode Optional discount code to apply to the subscription.
 * @param currency The currency code to use for the payment.
 * @return A [RepositoryResult] containing the repository result of the payment request.
 */
suspend fun PaymentRepository.subscribeWithSetupIntentRequest(
    plan: String,
    product: String,
    setupIntent: SetupIntent,
    discountCode: String?,
    currency: String
): RepositoryResult<*>? {
    // "business" goes to the backend as "pro_team"; other plans pass through unchanged.
    val actualPlan = when (plan) {
        "business" -> "pro_team"
        else -> plan
    }

    val attributes = newJsonObject()
    attributes.put("source", setupIntent.json)
    // Discount products use the ".offer" plan variant, e.g. "pro" becomes "pro.offer".
    attributes.put("plan", actualPlan + ".offer".takeIf { product.contains("discount") }.orEmpty())
    // These are substring checks in priority order: "daily" wins over "weekly", and a product
    // naming both "yearly" and "monthly" bills monthly.
    attributes.put("interval", when {
        product.contains("daily") -> "day"
        product.contains("weekly") -> "week"
        product.contains("yearly") && !product.contains("monthly") -> "year"
        else -> "month"
    })
    attributes.put("discount_code", discountCode)
    attributes.put("forced_account", false)
    attributes.put("currency", currency.normalized)
    // Uses the same ".business." marker as processPaymentRequest to pick the business account.
    attributes.put("account", if (product.contains(".business.")) "sing-smb" else "sing-pro")

    return processPayment(attributes, product)
}
