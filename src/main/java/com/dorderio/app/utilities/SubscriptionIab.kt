package com.dorderio.app.utilities

import android.app.Activity
import android.app.Dialog
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.stripe.android.model.SetupIntent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.dorderio.app.Dorderio
import com.dorderio.app.network.ApiResponse2

import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.getStringSet
import com.dorderio.core.base.putStringSet
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.alertCompat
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
interface SubscriptionIab : Iab {
    /** Sells the business plan rather than premium. */
    val businessFlow: Boolean

    /** The store's ids of the subscriptions this screen sells. */
    val subscriptionProducts: List<String>

    /** What the last validation answered: its status (0 for no answer) and body. */
    var lastValidationStatus: Int
    var lastValidationResult: Any?

    /** The store's purchases have been checked with the server. */
    var verificationFinished: Boolean

    /** A purchase the server refused, kept so that it is not offered again as valid. */
    var failedPurchase: Purchase?

    fun isPremium(): Boolean = com.dorderio.app.utilities.isPremium()

    /** What this screen sells is already active for the user. */
    fun isUnlocked(): Boolean =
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
            ).invoke(response as ApiResponse2<*>?)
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
        response: ApiResponse2<*>?,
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
    fun purchaseIfNotUnlocked(action: () -> Unit) = if (isUnlocked()) reload() else action()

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
    fun setProduct(product: String) = userPrefs.edit().putString(KEY_SELECTED_PRODUCT, product).apply()

    fun product(): String = userPrefs.getString(KEY_SELECTED_PRODUCT, null).orEmpty()

    /** Runs [action] on the main thread (at once when called there). */
    fun runMainOnResult(action: () -> Unit) {
        hostActivity()?.runOnUiThread(action)
    }

    /** Hides the progress; [clearProduct] also forgets the chosen product. */
    fun dismissProgress(clearProduct: Boolean) {
        hideProgress()
        if (clearProduct) setProduct("")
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

        private val validatedPurchases = mutableMapOf<String, MutableList<Purchase>>()
    }
}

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
