package com.dorderio.app.utilities

import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Dorderio
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.appContext
import com.dorderio.core.base.prefs
import com.dorderio.core.base.stringSet
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.logInfo
import com.dorderio.core.util.okButton
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// The selling screens' steps that the credit packs (CreditsIab) call: the store connection, the
// store's products and purchase flow, the server's validation and the user's credit.

fun Iab.showProgress() {
    activity?.showProgress()
}

fun Iab.hideProgress() {
    activity?.hideProgress()
}

/** Hides the progress; [finished] also closes the selling screen. */
fun Iab.dismissProgress(finished: Boolean) {
    hideProgress()
    if (finished) activity?.finish()
}

/** Closes the selling screen. */
fun ToolbarActivity.dismiss() = finish()

/** The store has no price for a pack: the user is told, the screen then closes. */
fun showPricingUnavailable(activity: ToolbarActivity?) {
    activity?.alertCompat(R.string.pricing_unavailable) { okButton() }.showDialog()
}

/** Runs [andDo] once the store is connected (connecting first when needed); [product] names what is sold, for the log. */
fun Iab.runWhenReady(product: () -> String? = { null }, andDo: () -> Unit) {
    val activity = activity ?: return
    logInfo("$logTag ready for ${product() ?: "products"}: ${billingHelper.isReady}")
    if (billingHelper.isReady) return andDo()
    showProgress()
    billingHelper.connect(activity, { (this as? CreditsIab)?.verifyExistingPurchase() }) {
        hideProgress()
        andDo()
    }
}

/** How the gateway names [PaymentMethod]'s processor. */
val PaymentMethod.processorName: String
    get() = if (this == PaymentMethod.GOOGLE) "google" else "stripe"

fun CreditsIab.selectPaymentMethod(method: PaymentMethod) {
    paymentMethod = method
    updatePrices(method)
    onPricesUpdated()
}

/** Pays by card from now on, once the card prices are known. */
fun CreditsIab.prepareCardPayment(andDo: () -> Unit) = withPricing(PaymentMethod.CARD) {
    selectPaymentMethod(PaymentMethod.CARD)
    andDo()
}

/** Opens the store's purchase flow for [details]; a store that won't sell it is a failed setup. */
fun CreditsIab.launchPurchaseFlow(details: SkuDetails) {
    val activity = activity ?: return
    onPurchaseStarted()
    val result = billingClient?.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build())
    if (result?.responseCode != BillingClient.BillingResponseCode.OK) {
        logInfo("$logTag purchase flow refused: ${result?.responseCode}")
        onPurchaseFailed()
        onBillingSetupFailed(details.sku, false)
    }
}

/** Purchases were refused on this device (order ids the server called bad): the store is then asked anew. */
val Iab.restriction: Set<String>?
    get() = prefs().stringSet("prefsKeyInvalidOrderIds").takeIf { it.isNotEmpty() }

/** The store's details of [products] and the user's purchases of them ([refresh]: not from the cache). */
fun CreditsIab.queryProducts(refresh: Boolean, products: List<String>, onError: () -> Unit, callback: (List<SkuDetails>, List<Purchase>) -> Unit) =
    billingHelper.queryProducts(products, true, refresh) { error, details, purchases ->
        if (error != null && error.responseCode != BillingClient.BillingResponseCode.OK) onError() else callback(details, purchases)
    }

fun CreditsIab.updateProductDetails(details: List<SkuDetails>) = onSkuDetailsLoaded(details)

/** Nothing was bought to verify: the screen's done action runs, if it has one (else null). */
fun CreditsIab.onNothingToVerify(): Unit? = onDone?.invoke()

/** The credit the user has. */
fun currentCredit(): Int = availableCredit()

/** Fetches the user's credit anew; null when it failed. */
fun fetchCredit(activity: ToolbarActivity?, callback: (Int?) -> Unit) {
    val scope = activity?.lifecycleScope ?: return
    scope.launchSafely { callback(Dorderio.repository.fetchCredits()) }
}

/** Fetches the user's credit anew (stored by fetchCredits) and tells the screens it changed. */
fun ToolbarActivity.refreshCredits() = fetchCredit(this) { if (it != null) com.dorderio.app.model.Event("cmdNotifyCreditChanged").post() }

/** Has the server validate [purchase] (a one-off one unless [isSubscription]); [callback] gets its answer. */
fun Iab.submitPurchase(purchase: Purchase, details: SkuDetails?, isSubscription: Boolean, callback: (ApiResponse<*>?) -> Unit) {
    val scope = activity?.lifecycleScope ?: return
    scope.launchSafely { callback(Dorderio.paymentRepository.validate(purchase, details, isSubscription = isSubscription)) }
}

fun BillingHelper.consume(purchase: Purchase) = consumePurchase(purchase)

fun orderIdOf(purchase: Purchase): String = purchase.uniqueOrderId()

fun trackPurchase(purchase: Purchase, details: SkuDetails?) =
    Analytics.track("purchase", mapOf("product" to (purchase.skus.firstOrNull() ?: details?.sku), "price" to details?.price))

fun trackPurchaseResult(success: Boolean, details: SkuDetails?) =
    Analytics.track("purchase_result", mapOf("success" to success, "product" to details?.sku))

/** Tells the user the payment went wrong: Contact runs [contact], closing the alert [onDismiss]. */
fun ToolbarActivity.askToContactSupport(reason: String, onDismiss: () -> Unit = {}, contact: () -> Unit = { contactSupport(reason) }) {
    logInfo("payment issue: $reason")
    alertCompat(getString(R.string.something_went_wrong_please_contact_s, Constants.supportContact)) {
        positiveButton(getString(R.string.contact_s, Constants.supportContact)) { contact() }
        cancelButton()
        onDismiss { onDismiss() }
    }.showDialog()
}

/** Writes to support about this purchase's [reason], with the server's answer. */
fun Purchase.reportPaymentIssue(reason: String, status: Int, result: Any?) =
    appContext.contactSupport(Support.PURCHASE, withDetails = true) {
        it.put("reason", reason).put("order_id", uniqueOrderId()).put("products", skus.joinToString()).put("status", status).put("http_result", result)
    }

/** The store's flavour of its product ids ("credits.v.1.1"); none unless the store's ids were fetched for one. */
val Iab.productVariant: String?
    get() = iabFlavor

fun Double.formatPrice(): String = Iab.formatPrice(this)

/** A user whose purchases the server has validated: the comparison pack is picked for them. */
val isValidatedHeavy: Boolean
    get() = isSignedIn && availableCredit() > 0

/** Refreshes the user's usage (their credit) from the server. */
fun updateUsage() {
    if (isSignedIn) GlobalScope.launch { Dorderio.repository.fetchCredits() }
}

fun ToolbarActivity.fixGooglePlayServices() = fixGoogleServices()
