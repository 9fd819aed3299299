/*
 * Runs the screen that sells credit packs: it connects to the store, shows each pack's price for
 * the chosen payment method, starts a Google Play or card purchase and has the server validate
 * purchases. initIab fills purchases and hands the store's details to onSkuDetailsLoaded,
 * buyProduct routes a tap by paymentMethod, and validateIabReceiptOnServer consumes a purchase
 * only once the user's credit has risen. Card prices are read from Cache.prices, so withPricing
 * must fill that cache before a card payment method is selected. pendingPurchase is cleared on
 * reset and when the server accepts or rejects a purchase.
 */
package com.dorderio.app.utilities

import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.CreditRewardActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.test.creditPacks
import com.dorderio.core.base.prefs
import com.dorderio.core.base.putStringSet
import com.dorderio.core.base.stringSet
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.logException
import com.dorderio.core.util.logInfo
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.showWithTestKeys
import com.dorderio.pdf.R

interface CreditsIab : Iab, AdapterView.OnItemSelectedListener {

    // The selling screen's state: what the store reported, how the user pays, the purchase under way.
    var purchases: List<Purchase>?
    var paymentState: PaymentState?
    var wrapper: StripePayment.PaymentSheetWrapper
    /**
     * Product ids without the store's product variant; baseProducts returns them and products
     * derives the variant ids from them.
     */
    val productIds: List<String>
    var purchaseToken: String?
    var promoCode: String
    var paymentMethod: PaymentMethod
    /**
     * Set back to null by onBillingReset and by validateIabReceiptOnServer once the server accepts
     * or rejects a purchase, but not when an old purchase gets a 400.
     */
    var pendingPurchase: Boolean?
    var countryCode: String
    var onDone: (() -> Unit)?
    val analyticsTag: String
    val trackingKey: String
    fun getShippingDetails(): com.stripe.android.paymentsheet.addresselement.AddressDetails?
    fun getBillingDetails(): com.stripe.android.paymentsheet.PaymentSheet.BillingDetails?
    fun getPaymentMetadata(): Map<String, String>?

    /** Shows the packs' prices and credits as [paymentMethod] charges them. */
    fun updatePrices(paymentMethod: PaymentMethod)
    fun isEmbedded(): Boolean
    fun isConsumable(): Boolean
    fun findSkuDetails(product: String): SkuDetails?
    fun onSkuDetailsLoaded(details: List<SkuDetails>)
    fun onPurchaseCancelled()
    fun onBillingConnectionChanged(connected: Boolean)
    fun onPurchaseStarted()
    fun onPurchaseFailed()
    fun onPricesUpdated()
    fun onDismissed()

    /**
     * The Iab callbacks are routed to this interface's own hooks, so implementers only provide
     * onSkuDetailsLoaded, findSkuDetails and analyticsTag.
     */
    override fun setDetails(details: List<SkuDetails>) = onSkuDetailsLoaded(details)

    override fun getSkuDetails(product: String): SkuDetails? = findSkuDetails(product)

    override fun displayName(): String = analyticsTag

    /** [this] product id with the store's product variant ("credits.1.1" as "credits.v.1.1"). */
    fun String.withProductVariant(): String =
        productVariant?.let { "${substringBefore('.')}.$it.${substringAfter('.')}" } ?: this

    /** The store's id of [product]. */
    fun skuOf(product: String): String = product.withProductVariant()

    /** The price of [product] as [paymentMethod] charges it. */
    fun getSkuPrice(product: String, details: SkuDetails?, paymentMethod: PaymentMethod): String? = product.getPrice(details, paymentMethod)

    /** The server refused this purchase: the user is told. */
    fun Purchase.onValidationFailed(productDetails: SkuDetails?, justPurchased: Boolean, response: com.dorderio.app.network.ApiResponse<*>?) {
        // Marks whether the purchase was just made or found on the device, which tells a failure
        // at checkout from one found during verification.
        logWarning("$logTag validation failed (${if (justPurchased) "new" else "old"} purchase of ${productDetails?.sku}): ${response?.describeResult()}")
        hideProgress()
        activity?.alertCompat(R.string.purchase_validation_failed) { positiveButton(android.R.string.ok) }.showWithTestKeys(null)
    }

    /** Connects to the store and shows the packs, with the store's details once they came. */
    fun initIab() {
        // Prices are shown before the store connects, so the packs show fallback or cached prices
        // even if billing never becomes ready.
        updatePrices(paymentMethod)
        runWhenReady {
            onBillingConnectionChanged(billingHelper.isReady)
            // A failed query is reported as a lost connection, so the screen treats it like having
            // no billing.
            queryProducts(restriction != null, productSkus, onError = { onBillingConnectionChanged(false) }) { details, purchases ->
                this.purchases = purchases
                onSkuDetailsLoaded(details)
            }
        }
    }

    /** Forgets the purchase under way and connects to the store anew. */
    fun onBillingReset() {
        // Billing is closed before the pending purchase is forgotten and initIab runs, so the new
        // connection does not start on the old one.
        closeBilling()
        pendingPurchase = null
        hideProgress()
        initIab()
    }

    /** The packs offered, with the store's product variant. */
    val productSkus: List<String>
        get() = products

    /** Product IDs before the product variant is applied. */
    val baseProducts: List<String>
        get() = productIds

    /**
     * Each base id gets the variant as its second segment: with variant "v", "credits.1.1" becomes
     * "credits.v.1.1"; with no variant the ids are unchanged.
     */
    val products: List<String>
        get() = baseProducts.map { it.withProductVariant() }

    val stripeKey: String
        get() = ""

    /**
     * Runs andDo at once unless the method is CARD and some base product has no cached price under
     * its id minus the last segment ("credits.1.1" is looked up as "credits.1"). Otherwise it
     * fetches pricing and checks again with normalized keys: "credits.3.discount.1" becomes
     * "credits.3.offer". If prices are still missing, the user sees a pricing or network error and
     * the screen is dismissed, and andDo is never run.
     */
    fun withPricing(paymentMethod: PaymentMethod, andDo: () -> Unit) {
        // Card prices come from the server, so they are fetched first when any are missing from the cache
        if (paymentMethod == PaymentMethod.CARD && !baseProducts.all { Cache.prices.containsKey(it.substringBeforeLast('.')) }) {
            showProgress()
            activity?.lifecycleScope?.launchSafely {
                val pricingLoaded = Dorderio.paymentRepository.fetchPricing()
                hideProgress()
                if (pricingLoaded && baseProducts.all {
                        Cache.prices.containsKey(
                            it.substringBeforeLast('.').removeSuffix(".full").replace(".discount", ".offer")
                        )
                    }
                ) {
                    andDo()
                    return@launchSafely
                }
                if (pricingLoaded) showPricingUnavailable(activity) else activity?.showNetworkError()
                activity?.dismiss()
            }
        } else {
            andDo()
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The spinner position indexes PaymentMethod.values(), so the list shown must follow the
        // enum's declaration order; a position outside it throws.
        withPricing(PaymentMethod.values()[position]) { selectPaymentMethod(PaymentMethod.values()[position]) }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    fun buyProduct(product: String) {
        runWhenReady({ product }) {
            val method = paymentMethod
            Analytics.track("eventTappedPaymentButton", mapOf("processor" to method.processorName, "product" to product))
            // Progress is dismissed for card and other methods before payment starts; for Google
            // it stays until the purchase flow or the setup failure dialog takes over.
            if (method != PaymentMethod.GOOGLE) {
                logInfo("$logTag dismissProgress")
                dismissProgress(false)
            }
            when (method) {
                PaymentMethod.GOOGLE -> payWithGoogle(product)
                // Methods other than GOOGLE and CARD do nothing here.
                PaymentMethod.CARD -> payWithCard(product)
                else -> {}
            }
        }
    }

    /**
     * Throws unless the implementing class overrides it.
     */
    fun payWithCard(product: String): Nothing = throw UnsupportedOperationException()

    /**
     * retrying is true when the user has already tapped retry once, so a repeated failure is
     * logged as an exception and not only as a warning.
     */
    fun onBillingSetupFailed(product: String, retrying: Boolean) {
        val message = "$logTag purchase failed, setup not done"
        if (retrying) logException(Exception(message)) else logWarning(message)
        val enableGoogleServices = true
        activity?.alertCompat(R.string.google_sign_in_unavailable_description) {
            // Retry waits for billing to be ready and calls payWithGoogle with retrying set, so a
            // second failure comes back here with retrying true.
            positiveButton(R.string.retry) { runWhenReady(andDo = { payWithGoogle(product, true) }) }
            if (enableGoogleServices) {
                neutralButton(R.string.fix) { activity?.fixGooglePlayServices() }
            } else {
                neutralButton(R.string.pay_by_credit_card) { prepareCardPayment { payWithCard(product) } }
            }
        }.showWithTestKeys(creditPacks.button.retry.key, neutralKey = creditPacks.button.fix.key)
        hideProgress()
    }

    /**
     * The purchase flow starts only when billing is ready and the store's details for the product
     * are known; otherwise the setup failure dialog is shown.
     */
    private fun payWithGoogle(product: String, retrying: Boolean = false) {
        val details = skuDetails(product)
        if (billingHelper.isReady && details != null) launchPurchaseFlow(details)
        else onBillingSetupFailed(product, retrying)
    }

    /**
     * The product argument is not used: progress is hidden and the activity is finished.
     */
    fun onCreditsPurchased(product: String?) {
        hideProgress()
        activity?.finish()
    }

    fun verifyExistingPurchase() {
        queryProducts(restriction != null, products, onError = { onNothingToVerify() }) { productDetails, purchases ->
            updateProductDetails(productDetails)
            // Candidates are the variant ids, the variant discount pack, the base ids and the
            // plain discount pack, with duplicates removed. lastOrNull keeps the last id that is
            // both owned and known to the store, so base ids win over variant ids when both match.
            val product = (products + "credits.3.discount.1".withProductVariant() + baseProducts + "credits.3.discount.1")
                .distinct()
                .lastOrNull { id -> purchases.any { id in it.skus } && productDetails.any { it.sku == id } }
            product?.let { id ->
                validateIabReceiptOnServer(purchases.first { id in it.skus }, productDetails.firstOrNull { it.sku == id })
            } ?: onNothingToVerify() ?: hideProgress()
        }
    }

    /**
     * The credit is read before submitting so the server's effect can be checked: with 10 credits
     * before and 10 after, the purchase is left unconsumed, logged and sent to support; with 15
     * after, it is consumed and the reward screen opens. If the credit cannot be read,
     * onCreditsPurchased runs without consuming.
     */
    fun validateIabReceiptOnServer(purchase: Purchase, productDetails: SkuDetails?, justPurchased: Boolean = false) {
        val originalCredit = currentCredit()
        submitPurchase(purchase, productDetails, false) { response ->
            if (response != null && response.status < 300) {
                pendingPurchase = null
                logInfo("$logTag purchase validation successful")
                fetchCredit(activity) { credit ->
                    if (credit != null && credit > originalCredit) {
                        billingHelper.consume(purchase)
                        trackPurchase(purchase, productDetails)
                        activity?.let { it.startActivity(it.intentFor<CreditRewardActivity>()) }
                    } else if (credit != null) {
                        logException(
                            Exception(
                                "No credit gained after buying credit pack, purchase was not consumed and will be auto refunded, WAS $originalCredit, IS $credit"
                            )
                        )
                        trackPurchaseResult(false, productDetails)
                        activity?.askToContactSupport("payment_issue_missing_credits", onDismiss = {
                            onCreditsPurchased(purchase.skus.firstOrNull() ?: productDetails?.sku)
                        }) {
                            purchase.reportPaymentIssue("payment_issue_missing_credits", response.status, response.result)
                        }
                        return@fetchCredit
                    }
                    onCreditsPurchased(purchase.skus.firstOrNull() ?: productDetails?.sku)
                }
            } else if (!justPurchased && response != null && response.status == 400) {
                // An old purchase refused with 400 has its order id added to the stored set of
                // invalid order ids, and pendingPurchase is left as it is.
                logInfo("$logTag old purchase bad request, permanently disabling purchase device wide")
                trackPurchaseResult(false, productDetails)
                prefs().putStringSet(
                    "prefsKeyInvalidOrderIds",
                    prefs().stringSet("prefsKeyInvalidOrderIds") + orderIdOf(purchase)
                )
                if (onNothingToVerify() == null) hideProgress()
            } else {
                // Any other outcome, a null response or a 400 for a just made purchase, clears the
                // pending purchase and alerts the user.
                pendingPurchase = null
                trackPurchaseResult(false, productDetails)
                purchase.onValidationFailed(productDetails, justPurchased, response)
            }
        }
    }

    /**
     * Google prices use the store's formatted string, which is null without details; other methods
     * format the numeric amount.
     */
    fun String.getPrice(details: SkuDetails?, paymentMethod: PaymentMethod = this@CreditsIab.paymentMethod): String? =
        if (paymentMethod == PaymentMethod.GOOGLE) details?.price
        else getPriceAmount(details, paymentMethod).formatPrice()

    fun String.getPriceAmount(details: SkuDetails?, paymentMethod: PaymentMethod = this@CreditsIab.paymentMethod): Double {
        // Store amounts are in micros: 4990000 gives 4.99.
        if (paymentMethod == PaymentMethod.GOOGLE && details != null) return details.priceAmountMicros / 1E6
        // The variant is removed so the fixed tables and the cache see base ids: "credits.v.1.1"
        // becomes "credits.1.1".
        val product = if (productVariant != null) replace(".$productVariant.", ".") else this
        // Fallback prices for when neither store details nor cached card prices are available
        return if (paymentMethod == PaymentMethod.GOOGLE) {
            // Google without store details falls back to this fixed table; any unlisted id is
            // priced 19.99.
            when (product) {
                "credits.1.1" -> 4.99
                "credits.2.1", "credits.3.discount.1" -> 7.99
                else -> 19.99
            }
        } else {
            // Card prices are looked up without the last segment and with "discount" as "offer":
            // "credits.3.discount.1" is read as "credits.3.offer", and the fixed table is used if
            // it is absent.
            Cache.prices[product.substringBeforeLast('.').replace("discount", "offer")] ?: when (product) {
                "credits.1.1" -> 5.0
                "credits.2.1", "credits.3.discount.1" -> 8.0
                else -> 20.0
            }
        }
    }
}
