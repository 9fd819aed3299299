/*
 * Reads a discounted plan offer from the launching intent and sells it through the SubscriptionIab
 * store flow. The offer's period picks the single product id. onCreateView fills the reason and
 * offer texts, wires the buy and close buttons and asks for the current purchases. Each lifecycle
 * callback is forwarded to both ToolbarActivity and SubscriptionIab in a fixed order. Product
 * details come in through setDetails and are looked up by sku.
 */
package com.dorderio.app.activity

import android.view.View
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.utilities.SubscriptionIab
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.gson
import com.dorderio.pdf.R

/**
 * A limited-time upgrade offer, opened from a discount campaign link (RedirectActivity): "OFFER"
 * holds the [LimitedOffer], whose period picks the discounted plan, and "argReason" tells why it
 * opened. The plan is sold through the store as on UpgradeActivity; closing leaves the user's plan.
 */
open class UpgradeOfferActivity : ToolbarActivity(), SubscriptionIab {
    override val layoutId: Int get() = R.layout.activity_upgrade_offer

    /**
     * Parsed anew from the "OFFER" JSON extra on every read, and null when the extra is absent,
     * which isYearly below treats as the annual plan.
     */
    val offer: LimitedOffer? get() = intent.getStringExtra("OFFER")?.let { gson.fromJson(it, LimitedOfferTypeToken().type) }

    /** The offer sells the annual plan unless it names the monthly one. */
    val isYearly: Boolean get() = offer?.period != "monthly"

    override fun onCreateView(savedInstanceState: android.os.Bundle?) {
        findViewById<TextView>(R.id.tvReason)?.text = intent.getStringExtra("argReason")
        // Example: an offer with period "monthly" shows monthly_discount_offer; a null offer or
        // any other period shows the annual text.
        findViewById<TextView>(R.id.tvOffer)?.setText(if (isYearly) R.string.annual_discount_offer else R.string.monthly_discount_offer)
        // subscriptionProducts holds exactly one id, so first() is the discounted plan that
        // isYearly chose.
        findViewById<View>(R.id.bUpgrade)?.setOnClickListener { purchase(subscriptionProducts.first()) }
        findViewById<View>(R.id.bClose)?.setOnClickListener { finish() }
        refreshPurchases()
    }

    override fun onDestroy() {
        // Billing is closed before either parent's teardown runs.
        closeBilling()
        super<SubscriptionIab>.onDestroy()
        super<ToolbarActivity>.onDestroy()
    }

    override val businessFlow = false

    // The selling flow's state (SubscriptionIab): this screen sells through the store only.
    override lateinit var wrapper: StripePayment.PaymentSheetWrapper
    override var verificationInProgress = false
    override var paymentMethod = PaymentMethod.GOOGLE
    override var proPlusFlow = false
    override var purchasesToReplace: List<com.android.billingclient.api.Purchase>? = null
    override var accountHoldOrderIds: Set<String> = emptySet()
    override var cancelledOrderIds: Set<String> = emptySet()
    override var doAfterVerification: (() -> Unit)? = null
    override var accountHoldProductIds: List<String>? = null
    override var retentionPurchase: com.android.billingclient.api.Purchase? = null
    override var lastIabStatus = 0
    override var hasPrices = false
    override var cardCurrencyCode = ""
    override var reason = ""

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        // ToolbarActivity and SubscriptionIab both declare these callbacks, so Kotlin requires the
        // override and the explicit super<...> calls. Here SubscriptionIab's onCreate runs first.
        super<SubscriptionIab>.onCreate(savedInstanceState)
        super<ToolbarActivity>.onCreate(savedInstanceState)
    }

    override fun onStart() {
        // Start, state saving and results run ToolbarActivity first, the reverse of onCreate's
        // order.
        super<ToolbarActivity>.onStart()
        super<SubscriptionIab>.onStart()
    }

    override fun onSaveInstanceState(outState: android.os.Bundle) {
        super<ToolbarActivity>.onSaveInstanceState(outState)
        super<SubscriptionIab>.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super<ToolbarActivity>.onActivityResult(requestCode, resultCode, data)
        super<SubscriptionIab>.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * A getter rather than a stored list, so it always follows the current offer. Example: period
     * "monthly" gives the monthly.discount.1 id; anything else, null included, gives
     * yearly.discount.2.
     */
    override val subscriptionProducts: List<String>
        get() = listOf(if (isYearly) "com.dorderio.pro.yearly.discount.2" else "com.dorderio.pro.monthly.discount.1")
    override var lastValidationStatus = 0
    override var lastValidationResult: Any? = null
    override var verificationFinished = false
    override var failedPurchase: com.android.billingclient.api.Purchase? = null
    override var iabInstance: BillingHelper? = null
    override var iabFlavor: String? = null
    /**
     * Store product details, empty until setDetails is called; getSkuDetails returns null for any
     * sku not in this list.
     */
    private var details: List<SkuDetails> = emptyList()

    override fun setDetails(details: List<SkuDetails>) {
        this.details = details
    }

    override fun getSkuDetails(product: String): SkuDetails? = details.firstOrNull { it.sku == product }
}
