package com.dorderio.app.utilities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.stripe.android.model.SetupIntent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.SetupBrandKitActivity
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.ApiResponse

import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.getStringSet
import com.dorderio.core.base.putStringSet
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.okButton
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R

/**
 * A screen that sells a subscription: the user's premium plan, or the business plan of a company
 * workspace. What is owned comes only from the server's validated state (Plans.kt), never from
 * the screen itself: a purchase the store reports is sent to the server, and only the user's plan
 * as the server then gives it unlocks anything.
 */
interface SubscriptionIab : Iab, StripePayment {
    /** Sells the business plan rather than premium. */
    val businessFlow: Boolean

    /** The store's ids of the subscriptions this screen sells (the business plans unless it names others). */
    val subscriptionProducts: List<String>
        get() = Constants.businessSkus()

    // The selling screen's state (UpgradeBusinessActivity): how the user pays, why the screen opened,
    // what the store and the prices answered, the purchases a new plan replaces.
    var verificationInProgress: Boolean
    var paymentMethod: PaymentMethod
    var proPlusFlow: Boolean
    var purchasesToReplace: List<Purchase>?
    var accountHoldOrderIds: Set<String>
    var cancelledOrderIds: Set<String>
    var doAfterVerification: (() -> Unit)?
    var accountHoldProductIds: List<String>?
    var retentionPurchase: Purchase?
    var lastIabStatus: Int
    var hasPrices: Boolean
    var cardCurrencyCode: String
    var reason: String
    /** The screen's choice of how to pay, where it has one. */
    val paymentMethodView: View? get() = hostActivity()?.findViewById(R.id.rSPaymentMethod)
    val replaceMonthlyWithWeekly: Boolean get() = false
    val replaceAnnualWithWeekly: Boolean get() = false
    val additionalLogData: Map<String, String>? get() = null
    override val stripeKey: String get() = ""
    override val paymentFlow: String get() = (if (businessFlow) "business_" else "pro_") + paymentFlowSuffix()

    fun isTrialFlow() = false
    fun isDiscountFlow() = false
    fun isOfferFlow() = false
    fun isTeamFlow() = false
    fun isPromoFlow() = false
    fun isPromptFlow() = false
    fun isPromptOrRetentionOrOfferFlow() = isPromptFlow() || isRetentionFlow() || isOfferFlow()
    fun isGooglePlayBillingEnabled() = isGooglePlayBillingAvailable()

    /** A plan the user holds (or held, on account hold) is to be replaced by this one. */
    fun isRetentionFlow() = retentionPurchase != null

    /** How [paymentFlow] names the offer this screen makes. */
    fun paymentFlowSuffix() = when {
        isTrialFlow() -> "trial"
        isDiscountFlow() -> "discount"
        isOfferFlow() -> "offer"
        isPromoFlow() -> "promo"
        isTeamFlow() -> "team"
        else -> "upgrade"
    }

    /** Shows the plans' prices as [method] charges them. */
    fun updatePrices(method: PaymentMethod) {}
    fun onPricesLoaded() {}
    fun onPurchaseCancelled() {}
    fun reloadPrices() = loadPrices()

    /** The screen opens: why ("argReason"), the payment sheet, the orders the store put on hold or cancelled. */
    fun onCreate(savedInstanceState: Bundle?) {
        reason = activity?.intent?.getStringExtra("argReason").orEmpty()
        accountHoldOrderIds = userPrefs.getStringSet("prefsKeyAccountHoldOrderIds")
        cancelledOrderIds = userPrefs.getStringSet("prefsKeyCancelledOrderIds")
        onCreate()
        onActivityCreated()
        restoreIabState(savedInstanceState)
    }

    fun restoreIabState(savedInstanceState: Bundle?) {
        savedInstanceState?.getString(KEY_STATE_METHOD)?.let { paymentMethod = PaymentMethod.valueOf(it) }
    }

    fun onSaveInstanceState(outState: Bundle) = outState.putString(KEY_STATE_METHOD, paymentMethod.name)

    /** Back on the screen: the prices are shown anew once known. */
    fun onStart() {
        if (hasPrices) updatePrices(paymentMethod)
    }

    /** A screen opened from the selling screen came back; the log keeps its outcome. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ErrorReporter.log("$logTag result of $requestCode: $resultCode")
    }

    /** The plan is the user's: the brand kit setup opens if asked, and the flow ends. */
    fun onSubscribed(showBrandKitSetup: Boolean) {
        if (showBrandKitSetup) hostActivity()?.run { startActivity(intentFor<SetupBrandKitActivity>()) }
        dismissFlow()
    }

    fun logEvent(event: String) = Analytics.track(event, additionalLogData)

    /** The offer is shown: analytics records the payment requested in this flow. */
    fun onCreateViewBeforeSuper() = logPurchaseAttempt(product, reason, null, null)

    /** Connects to the store, checks the purchases it holds and loads the prices. */
    fun iabStartUpgradeService() {
        refreshPurchases()
        reloadPrices()
    }

    /**
     * The store's details of the plans (and the store's other subscriptions of the user, which a
     * new plan replaces) or, for a card, the server's prices.
     */
    fun loadPrices() {
        val activity = hostActivity() ?: return
        if (paymentMethod == PaymentMethod.CARD) activity.lifecycleScope.launchSafely {
            if (cardCurrencyCode.isEmpty()) cardCurrencyCode = "USD"
            hasPrices = Dorderio.paymentRepository.fetchSubscriptionPricing(if (businessFlow) "business" else "pro") != null
            updatePrices(paymentMethod)
            onPricesLoaded()
        } else billingHelper.connect(activity) { connected ->
            lastIabStatus = connected.responseCode
            if (!connected.isSuccess) return@connect
            billingHelper.queryProducts(subscriptionProducts, inApp = false, refresh = false) { error, details, purchases ->
                if (error != null) return@queryProducts
                purchasesToReplace = purchases.filter { Purchase.PurchaseState.PURCHASED.hasPurchaseState(it) }
                retentionPurchase = purchasesToReplace?.firstOrNull { it.isAutoRenewing.not() }
                hasPrices = true
                setDetails(details)
                onPricesLoaded()
            }
        }
    }

    /** The server's card price in [cardCurrencyCode] (any, when it names none). */
    fun priceFromStripe(prices: Map<String, Double>?): Double? =
        prices?.get(cardCurrencyCode.lowercase()) ?: prices?.values?.firstOrNull()

    /** The user chose how to pay ([product]: and what, to buy it at once). */
    fun onPaymentMethodSelected(method: PaymentMethod, product: String?) {
        // The card's prices show in USD unless a currency is set (an empty code breaks the
        // setter's update), and are the server's even when the store's prices set hasPrices.
        if (method == PaymentMethod.CARD && cardCurrencyCode.isEmpty()) cardCurrencyCode = "USD"
        paymentMethod = method
        if (method == PaymentMethod.CARD) loadPrices() else updatePrices(method)
        product?.let { upgrade { it } }
    }

    /** Buys the product [getProduct] names, the way [paymentMethod] pays. */
    fun upgrade(getProduct: () -> String) = PaymentButtonClick(this, getProduct, paymentMethod)()

    /** What the last validation answered: its status (0 for no answer) and body. */
    var lastValidationStatus: Int
    var lastValidationResult: Any?

    /** The store's purchases have been checked with the server. */
    var verificationFinished: Boolean

    /** A purchase the server refused, kept so that it is not offered again as valid. */
    var failedPurchase: Purchase?

    fun isPremium(): Boolean = com.dorderio.app.utilities.isPremium()

    /** What this screen sells is already active for the user. */
    val isUnlocked: Boolean get() =
        if (businessFlow) isCompanyFlow && getActiveCompany()?.let { it.hasPro && !it.expired } == true
        else isPremium()

    fun logPrefix(): String = logTag

    fun hostActivity(): ToolbarActivity? = activity

    /** The screen on top in the selling activity (a ToolbarActivity answers this itself). */
    fun currentScreen(): ScreenFragment?

    fun currentDialog(): Dialog? = hostActivity()?.progressDialog?.takeIf { it.isShowing }

    fun setValidationStatusCode(status: Int) {
        lastValidationStatus = status
    }

    fun setValidationResult(result: Any?) {
        lastValidationResult = result
    }

    fun setValidated(validated: Boolean) {
        verificationFinished = validated
    }

    /** A validated purchase waits to be acknowledged; only one is kept at a time. */
    fun shouldStorePendingPurchase(): Boolean = pendingPurchase() == null

    fun pendingPurchase(): Purchase? = userPrefs.getString(KEY_PENDING_PURCHASE, null)?.let {
        Purchase(it, userPrefs.getString(KEY_PENDING_SIGNATURE, "") ?: "")
    }

    fun setPendingPurchase(purchase: Purchase?) {
        userPrefs.edit().putString(KEY_PENDING_PURCHASE, purchase?.originalJson)
            .putString(KEY_PENDING_SIGNATURE, purchase?.signature).apply()
    }

    /** The purchases the server accepted for the signed-in user in this run of the app. */
    fun validPurchases(): MutableList<Purchase> = validatedPurchases.getOrPut(currentUserHash.orEmpty()) { mutableListOf() }

    /** The order ids of purchases that belong to another account. */
    fun foreignOrderIds(): Set<String> = userPrefs.getStringSet("prefsKeyForeignOrderIds")

    /** Records whether the server holds [productDetails]'s product as active for the user. */
    fun setProductActive(active: Boolean, productDetails: SkuDetails) {
        val products = userPrefs.getStringSet(KEY_ACTIVE_PRODUCTS)
        userPrefs.putStringSet(KEY_ACTIVE_PRODUCTS, if (active) products + productDetails.sku else products - productDetails.sku)
    }

    fun showCancelledMessage() {
        hostActivity()?.alertCompat(R.string.purchase_order_cancelled) { okButton() }.showDialog()
    }

    /**
     * Asks the store for its purchases of the products sold here and sends the first one that is
     * neither validated yet nor known to be invalid to the server.
     */
    fun refreshPurchases() {
        val activity = hostActivity() ?: return
        val helper = billingHelper
        helper.connect(activity) { connected ->
            if (!connected.isSuccess) return@connect
            helper.queryProducts(subscriptionProducts, inApp = false, refresh = false) { error, details, purchases ->
                if (error != null) return@queryProducts
                setDetails(details)
                val invalid = defaultPrefs().getStringSet("prefsKeyInvalidOrderIds")
                val open = purchases.filter { purchase ->
                    Purchase.PurchaseState.PURCHASED.hasPurchaseState(purchase) &&
                        purchase.uniqueOrderId() !in invalid &&
                        validPurchases().none { it.purchaseToken == purchase.purchaseToken }
                }
                // Purchases known to belong to another account are tried after the user's own.
                val foreign = open.filter(PurchaseIsForeignFilter(this))
                val own = (open - foreign.toSet()).firstNotNullOfOrNull { purchase ->
                    purchase.skus.firstNotNullOfOrNull { getSkuDetails(it) }?.let { purchase to it }
                }
                if (own != null) processPurchase(own.first, own.second, false, false, true, foreign)
                else processForeignPurchases(foreign)
            }
        }
    }

    /**
     * Validates the first of [purchases] (held by another account before) whose product details
     * are known; the rest follow it.
     */
    fun processForeignPurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            val details = purchase.skus.firstNotNullOfOrNull { getSkuDetails(it) } ?: continue
            return processPurchase(purchase, details, false, false, true, purchases)
        }
        setValidated(true)
    }

    /** Sends [purchase] to the server; its answer goes to PurchaseValidationCallback. */
    fun processPurchase(
        purchase: Purchase,
        productDetails: SkuDetails,
        cancelled: Boolean,
        justPurchased: Boolean,
        isSubscription: Boolean,
        foreignPurchases: List<Purchase>?
    ) {
        val activity = hostActivity() ?: return
        val wasSignedIn = isSignedIn
        activity.lifecycleScope.launchSafely {
            val response = Dorderio.paymentRepository.validate(purchase, productDetails, isSubscription = isSubscription)
            PurchaseValidationCallback(
                this@SubscriptionIab, cancelled, purchase, foreignPurchases, productDetails,
                isSubscription, justPurchased, wasSignedIn
            ).invoke(response as ApiResponse<*>?)
        }
    }

    /** The server accepted [purchase]: the store is told it is acknowledged and the order is recorded. */
    fun onPurchaseValidated(purchase: Purchase, productDetails: SkuDetails) {
        setProductActive(true, productDetails)
        userPrefs.putStringSet("prefsKeyOrderIds", userPrefs.getStringSet("prefsKeyOrderIds") + purchase.uniqueOrderId())
        defaultPrefs().edit().putString("prefsKeyProductFor_${purchase.uniqueOrderId()}", productDetails.sku).apply()
        if (!purchase.isAcknowledged)
            billingHelper.acknowledge(purchase) { it.handleAcknowledgment }
    }

    /** Fetches the user's plan from the server again; the screen then shows the unlocked state. */
    fun reload() {
        val activity = hostActivity() ?: return
        activity.lifecycleScope.launchSafely {
            ErrorReporter.log("$logTag purchase validated, refreshing the user")
            Dorderio.userRepository.updateUserRoles()
            setPendingPurchase(null)
            if (isUnlocked) onSubscribed(false)
        }
    }

    fun currentActivity(): ToolbarActivity? = hostActivity()

    fun billingClient(): BillingHelper = billingHelper

    /** The flow is done: the host screen closes with a result that tells its caller so. */
    fun dismissFlow() {
        hostActivity()?.run { setNavigationResult(true); finish() }
    }

    /** Asks the store again for what it holds, so that the screen shows what is validated now. */
    fun refreshState() = refreshPurchases()

    fun onUnlockFinished() {
        verificationFinished = true
    }

    /** Forgets the pending and the refused purchase and asks the store again for what it holds. */
    fun resetPurchases() {
        setPendingPurchase(null)
        failedPurchase = null
        refreshPurchases()
    }

    /** The purchase is held by another account of this store account. */
    fun onPurchaseConflict(purchase: Purchase) {
        hostActivity()?.alertCompat(R.string.purchase_belongs_to_another_account) { okButton() }.showDialog()
    }

    /** The server refused [purchase]: the user is told, then [then] runs. */
    fun onValidationFailed(
        purchase: Purchase,
        productDetails: SkuDetails,
        justPurchased: Boolean,
        response: ApiResponse<*>?,
        then: () -> Unit
    ) {
        ErrorReporter.logWarning("${logPrefix()} purchase validation failed: ${response?.describeResult()}")
        val dialog = hostActivity()?.alertCompat(R.string.purchase_validation_failed) { okButton() }.showDialog()
        if (dialog == null) then() else dialog.setOnDismissListener { then() }
    }

    /**
     * Opens the store's purchase flow for [product]. Nothing is unlocked here: a purchase only
     * counts once the store reports it and the server validates it (refreshPurchases).
     */
    fun purchase(product: String) {
        val activity = hostActivity() ?: return
        val helper = billingHelper
        helper.connect(activity, BillingUpdateHandler(this)) { connected ->
            if (!connected.isSuccess) return@connect onPurchaseUnavailable(product)
            helper.queryProducts(listOf(product), inApp = false, refresh = false) { error, details, _ ->
                val productDetails = details.firstOrNull { it.sku == product }
                if (error != null || productDetails == null) return@queryProducts onPurchaseUnavailable(product)
                val result = helper.billingClient?.launchBillingFlow(
                    activity, BillingFlowParams.newBuilder().setSkuDetails(productDetails).build()
                )
                if (result?.isSuccess != true) onPurchaseUnavailable(product)
            }
        }
    }

    /** The store could not sell [product]: the user stays on the plan they have, and may try again. */
    fun onPurchaseUnavailable(product: String) {
        hostActivity()?.alertCompat(R.string.purchase_unavailable) { ShowPurchaseErrorDialog(this@SubscriptionIab, false, product)(this) }.showDialog()
    }

    /** The store's app can't be reached on this device (no Google Play services). */
    val isGoogleServicesUnavailable: Boolean
        get() = hostActivity()?.let { GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(it) != ConnectionResult.SUCCESS } ?: true

    /** A weekly plan is sold only where this screen offers one. */
    val isWeeklyAllowed: Boolean
        get() = subscriptionProducts.any { it.contains(".weekly.") }

    /** Runs [action] (a purchase) unless what is sold here is already the user's: then the plan is fetched again. */
    fun purchaseIfNotUnlocked(action: () -> Unit) = if (isUnlocked) reload() else action()

    fun runPurchase(action: () -> Unit) = purchaseIfNotUnlocked(action)

    fun runWithPurchaseCheck(action: () -> Unit) = purchaseIfNotUnlocked(action)

    /** The user leaves the selling screen without buying. */
    fun onLeave() {
        hostActivity()?.finish()
    }

    /** Asks the store for the details of the product [getProduct] names, for the screen to show its price. */
    fun fetchProduct(getProduct: () -> String) {
        val activity = hostActivity() ?: return
        val helper = billingHelper
        helper.connect(activity) { connected ->
            if (!connected.isSuccess) return@connect
            helper.queryProducts(listOf(getProduct()), inApp = false, refresh = false) { error, details, _ ->
                if (error == null) setDetails(details)
            }
        }
    }

    /**
     * Subscribes the user to [product] on the server with the card the payment sheet set up
     * ([setupIntent]); as with a store purchase, only the plan the server then gives unlocks anything.
     */
    suspend fun validateOnServer(setupIntent: SetupIntent, product: String) {
        val response = Dorderio.paymentRepository.subscribeWithSetupIntent(setupIntent, getSkuDetails(product)?.priceCurrencyCode ?: "USD", product)
        setValidationStatusCode(response?.status ?: 0)
        setValidationResult(response?.result)
        setValidated(true)
        if (response?.isSuccessful == true) reload()
        else hostActivity()?.alertCompat(R.string.purchase_validation_failed) { okButton() }.showDialog()
    }

    /** Buys [product] from the store; [fromUser]: the user asked for it. */
    fun unlockProduct(product: String, fromUser: Boolean) = purchase(product)

    /** The product the user chose to pay for, kept until the payment starts. */
    var product: String
        get() = userPrefs.getString(KEY_SELECTED_PRODUCT, null).orEmpty()
        set(value) = userPrefs.edit().putString(KEY_SELECTED_PRODUCT, value).apply()

    /** Runs [action] on the main thread (at once when called there). */
    fun runMainOnResult(action: () -> Unit) {
        hostActivity()?.runOnUiThread(action)
    }

    /** Hides the progress; [clearProduct] also forgets the chosen product. */
    fun dismissProgress(clearProduct: Boolean) {
        hideProgress()
        if (clearProduct) product = ""
    }

    /** Buys [product] from the store. */
    fun purchaseWithGoogle(product: String) = purchase(product)

    /** Pays for [product] by card: as the pay-by-card button, behind the purchase check. */
    fun payWithCard(product: String) = runWithPurchaseCheck(PayByCardAction(product, this))

    companion object {
        private const val KEY_PENDING_PURCHASE = "prefsKeyPendingPurchase"
        private const val KEY_PENDING_SIGNATURE = "prefsKeyPendingPurchaseSignature"
        private const val KEY_ACTIVE_PRODUCTS = "prefsKeyActiveProducts"
        private const val KEY_SELECTED_PRODUCT = "prefsKeySelectedProduct"
        private const val KEY_STATE_METHOD = "paymentMethod"

        private val validatedPurchases = mutableMapOf<String, MutableList<Purchase>>()
    }
}

/** The product chosen to pay for, in the call form of the payment buttons. */
fun SubscriptionIab.setProduct(product: String) { this.product = product }
fun SubscriptionIab.product(): String = product
fun SubscriptionIab.isUnlocked(): Boolean = isUnlocked

/** Keeps [purchase] as the one the server refused (null: none). */
fun SubscriptionIab.setFailedPurchase(purchase: Purchase?) {
    failedPurchase = purchase
}

/** An order id for [this] purchase; a purchase without one (a test purchase) goes by its token. */
fun Purchase.uniqueOrderId(): String = orderId ?: purchaseToken

/** The purchase's order id, by the name the store's shrunk library gives it. */
fun Purchase.c(): String? = orderId

/** The activity's result tells its caller whether the user now holds the plan. */
fun ToolbarActivity.setNavigationResult(ok: Boolean) = setResult(if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED)

/**
 * After a validated purchase: [reload] fetches the plan anew while there is an activity to show it;
 * without one the purchase stays recorded as failed ([fail]) so that it is validated again later,
 * by the next refresh of purchases rather than by [retry].
 */
fun ToolbarActivity?.afterPurchase(reload: () -> Unit, retry: () -> Unit, fail: () -> Unit) {
    if (this == null || !isAlive) fail() else reload()
}

/** Runs [action] once [activity] is running (at once if it is). */
fun runWhenScreenVisible(activity: ToolbarActivity?, action: () -> Unit) {
    activity?.doWhenRunning { action() }
}

/** The screen is shown to the user. */
val ScreenFragment.isScreenVisible: Boolean
    get() = isVisible
