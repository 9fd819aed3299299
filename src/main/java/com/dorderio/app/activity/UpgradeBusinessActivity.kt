/*
 * Shows the business-plan upgrade screen and runs its purchase flow through the SubscriptionIab
 * interface, which this activity implements by supplying state fields, flow flags and price
 * display. Store SKU details come in through setDetails, are kept as one monthly and one annual
 * entry, and are turned into button labels by updatePrices, which also runs whenever the payment
 * method changes. Touching the payment-method spinner opens a dialog whose choice returns as an
 * Event tagged with this activity's hashCode. After a subscription, a workspace setup screen may
 * be shown first, and its result closes the screen through request code 1122.
 */
package com.dorderio.app.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.DialogScreen
import com.dorderio.app.EventParams
import com.dorderio.app.ProductIds
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.network.PdfMergeService
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.Iab
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.utilities.SubscriptionIab
import com.dorderio.app.utilities.cancelServiceNotification
import com.dorderio.app.utilities.currencyFormat
import com.dorderio.app.utilities.introPriceCycles
import com.dorderio.app.utilities.isAppLocked
import com.dorderio.app.utilities.isGooglePlayBillingAvailable
import com.dorderio.app.utilities.isLockedWithOffer
import com.dorderio.app.utilities.pdfToolsEnabled
import com.dorderio.app.utilities.remoteProductIds
import com.dorderio.app.utilities.test.upgrade
import com.dorderio.app.utilities.userCompany
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.attrColor
import com.dorderio.core.base.backgroundColor
import com.dorderio.core.base.colorHex
import com.dorderio.core.base.colorPrimary
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.getQuantityStringHtml
import com.dorderio.core.base.isLight
import com.dorderio.core.base.isNightMode
import com.dorderio.core.base.onWindowInsets
import com.dorderio.core.base.putBoolean
import com.dorderio.core.base.putLong
import com.dorderio.core.base.resourceString
import com.dorderio.core.base.textColor
import com.dorderio.core.util.bind
import com.dorderio.core.util.htmlToSpanned
import com.dorderio.core.util.inflate
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.setTextRes
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.addresselement.AddressDetails

class UpgradeBusinessActivity : ToolbarActivity(), SubscriptionIab {
    private val bUpgradeMonthly by bind<TextView>(R.id.bUpgradeMonthly)
    private val bUpgradeAnnually by bind<TextView>(R.id.bUpgradeAnnually)
    private val bSkip by bind<View>(R.id.bSkip)
    private val rSPaymentMethod: Spinner? get() = paymentMethodView as? Spinner
    private val tvMarketingContent by bind<TextView>(R.id.tvMarketingContent)
    private val tvInvite by bind<TextView>(R.id.tvInvite)
    private val tvSave by bind<TextView>(R.id.tvSave)

    private val tvTimer by bind<View>(R.id.tvTimer)
    private val tvOfferHeadline by bind<View>(R.id.tvOfferHeadline)
    private val tvOfferTitle by bind<View>(R.id.tvOfferTitle)

    /**
     * When the app is locked with an offer, leaving this screen first launches SettingsActivity
     * and only finishes inside that launch callback; otherwise it finishes at once. The skip
     * button also leads here.
     */
    override fun finish() {
        if (isLockedWithOffer())
            launchActivity(intentFor<SettingsActivity>()) { super.finish() }
        else
            super.finish()
    }

    /**
     * Only events whose id equals this activity's hashCode are handled, which is the same value
     * passed as "item" to the payment-methods dialog in onCreateView, so choices made for other
     * screens are ignored.
     */
    override fun onEventMainThread(event: Event) {
        if (event.type == "cmdExecuteAction" && event.id == hashCode())
            onPaymentMethodSelected(event.obj as PaymentMethod, null)
    }

    // Fields ----------------------------------------------------------------------------------

    override var verificationInProgress: Boolean = false

    /**
     * Both parents write into the same bundle: ToolbarActivity's state first, then
     * SubscriptionIab's.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super<ToolbarActivity>.onSaveInstanceState(outState)
        super<SubscriptionIab>.onSaveInstanceState(outState)
    }

    /**
     * The spinner position is used directly as an index into PaymentMethod.values(), and the
     * setter selects by ordinal, so adapter positions must follow the enum's declaration order.
     * With no spinner the getter yields the first constant, and the setter does nothing, not even
     * a price refresh.
     */
    override var paymentMethod: PaymentMethod
        get() = PaymentMethod.values()[rSPaymentMethod?.selectedItemPosition ?: 0]
        set(value) {
            rSPaymentMethod?.let {
                it.setSelection(value.ordinal)
                updatePrices(value)
            }
        }

    /**
     * Each list from remoteProductIds gives the accepted SKUs in order of preference, with the
     * hard-coded ID as the default. For example, with the list ["a", "b"] and details for both b
     * and a, sorting by list index keeps "a". SKUs not in the list are dropped, and the field
     * becomes null if none match.
     */
    override fun setDetails(details: List<SkuDetails>) {
        val productsMonthly = remoteProductIds("business_monthly", listOf("com.dorderio.business.monthly.2"))
        val productsAnnual = remoteProductIds("business_annual", listOf("com.dorderio.business.yearly.2"))

        monthlySubscription = details.asSequence()
            .filter { it.sku in productsMonthly }
            .sortedBy { productsMonthly.indexOf(it.sku) }
            .firstOrNull()
        annualSubscription = details.asSequence()
            .filter { it.sku in productsAnnual }
            .sortedBy { productsAnnual.indexOf(it.sku) }
            .firstOrNull()

        updatePrices(paymentMethod)
    }

    override fun getSkuDetails(product: String): SkuDetails? =
        when {
            // substringBeforeLast('.') drops the trailing version, so the prefix is
            // "com.dorderio.business.monthly". Any version, such as ".3", still maps to the cached
            // monthly details.
            product.startsWith("com.dorderio.business.monthly.2".substringBeforeLast('.')) ->
                monthlySubscription

            // The same prefix rule applies to yearly product IDs, which map to the cached annual
            // details.
            product.startsWith("com.dorderio.business.yearly.2".substringBeforeLast('.')) ->
                annualSubscription

            else ->
                null
        }

    /**
     * Builds both button labels from prices for the given payment method and decides whether the
     * savings line is shown. A missing price leaves only the action text on a button.
     */
    @SuppressLint("SetTextI18n")
    override fun updatePrices(method: PaymentMethod) {
        val priceMonthly: String?
        val priceAnnual: String?
        val annualPerMonthPrice: Double?
        var annualRawPrice = 149.99

        // annualRawPrice keeps its 149.99 default in the GOOGLE branch when no annual details are
        // loaded.
        when (method) {
            // Play Billing reports amounts in micro-units, so dividing by 1,000,000 turns
            // 149990000 into 149.99. A displayed price uses the introductory string only when both
            // the intro amount and the intro cycle count are above zero; otherwise it uses the
            // regular price.
            PaymentMethod.GOOGLE -> {
                val aMarketProduct = monthlySubscription
                val cyclesMonthly = aMarketProduct?.let { introPriceCycles(it) } ?: 0
                val aMarketProductAnnual = annualSubscription
                val cyclesAnnual = aMarketProductAnnual?.let { introPriceCycles(it) } ?: 0

                // Monthly introductory and regular amounts are read but not shown
                val introMicrosMonthly = if (aMarketProduct != null && aMarketProduct.introductoryPriceAmountMicros > 0 && cyclesMonthly > 0)
                    aMarketProduct.introductoryPriceAmountMicros
                else null

                annualPerMonthPrice = if (aMarketProductAnnual != null && aMarketProductAnnual.introductoryPriceAmountMicros > 0 && cyclesAnnual > 0)
                    aMarketProductAnnual.introductoryPriceAmountMicros / 1000000.0
                else null

                val rawMicrosMonthly = aMarketProduct?.priceAmountMicros

                if (aMarketProductAnnual != null) annualRawPrice = aMarketProductAnnual.priceAmountMicros / 1000000.0

                priceMonthly = aMarketProduct?.let {
                    if (it.introductoryPriceAmountMicros > 0 && cyclesMonthly > 0) it.introductoryPrice else it.price
                }
                priceAnnual = aMarketProductAnnual?.let {
                    if (it.introductoryPriceAmountMicros > 0 && cyclesAnnual > 0) it.introductoryPrice else it.price
                }
            }
            // Card and Google Pay prices come from the cached "business" entry's "month" and
            // "year" values via priceFromStripe, falling back to 14.99 and 149.99. They are
            // formatted in cardCurrencyCode. annualPerMonthPrice stays null on this path, so the
            // savings line is hidden.
            PaymentMethod.CARD, PaymentMethod.GOOGLE_PAY -> {
                val p = Cache.subscriptionPrices["business"]
                val price = priceFromStripe(p?.get("month")) ?: 14.99
                annualRawPrice = priceFromStripe(p?.get("year")) ?: 149.99

                val numberFormat = currencyFormat(cardCurrencyCode)

                priceMonthly = numberFormat.format(price)
                priceAnnual = numberFormat.format(annualRawPrice)
                annualPerMonthPrice = null
            }
        }

        // The savings text is only filled when an annual introductory price exists. The string's
        // leading "!" and trailing ASCII or full-width exclamation mark are stripped.
        if (annualPerMonthPrice != null) {
            val yearlyCompare = Iab.savingsPercent(annualPerMonthPrice, annualRawPrice)

            tvSave.text = formattedString(R.string.save_d, yearlyCompare)
                .removePrefix("!")
                .removeSuffix("!")
                .removeSuffix("\uff01")
        } else {
            tvSave.isVisible = false
        }

        // The label depends on the purchases being replaced. Replacing exactly
        // "com.dorderio.pro.monthly.3" keeps the same price; replacing any other ".pro." SKU is a
        // switch; with no such purchase it is a fresh start. The price goes on a second, smaller
        // line in the text colour.
        bUpgradeMonthly.text = htmlToSpanned(
                (if (purchasesToReplace?.any { "com.dorderio.pro.monthly.3" in it.skus } == true)
                    resourceString(R.string.change_plan_keep_same_price)
                else if (purchasesToReplace?.any { purchase -> purchase.skus.any { it.contains(".pro.") } } == true)
                    resourceString(R.string.switch_to_monthly_plan)
                else
                    resourceString(R.string.start_monthly_subscription)) +
                        "<br><font color=\"${colorHex(textColor(this))}\"><small>" +
                            (if (priceMonthly == null) "" else formattedString(R.string.s_per_month, priceMonthly)) +
                        "</small></font>")

        // The annual price line uses the primary colour when it is light. Otherwise it uses the
        // inverse secondary text colour when background lightness equals night-mode state, and
        // falls back to the plain text colour.
        val colorPrimaryInverseInverse = colorPrimary(this)
        bUpgradeAnnually.text = htmlToSpanned(
                (if (purchasesToReplace?.any { ProductIds.PRO_ANNUAL in it.skus } == true)
                    resourceString(R.string.change_plan_keep_same_price)
                else if (purchasesToReplace?.any { purchase -> purchase.skus.any { it.contains(".pro.") } } == true)
                    resourceString(R.string.switch_to_annual_plan)
                else
                    resourceString(R.string.start_annual_subscription)) +
                        "<br><font color=\"${
                            colorHex(
                                if (isLight(colorPrimaryInverseInverse))
                                    colorPrimaryInverseInverse
                                else if (isLight(backgroundColor(this)) == isNightMode(this))
                                    attrColor(this, android.R.attr.textColorSecondaryInverse, colorPrimaryInverseInverse)
                                else
                                    textColor(this)
                            )
                        }\"><small>" +
                            (if (priceAnnual == null) "" else formattedString(R.string.s_per_year, priceAnnual)) +
                        "</small></font>")

        bSkip.setOnClickListener { finish() }
    }

    // Others ----------------------------------------------------------------------------------

    override lateinit var wrapper: StripePayment.PaymentSheetWrapper
    /**
     * Set only by setDetails and read by getSkuDetails, updatePrices and the upgrade methods; null
     * until matching store details arrive.
     */
    private var monthlySubscription: SkuDetails? = null
    private var annualSubscription: SkuDetails? = null
    /**
     * This activity always runs the business flow, and every other flow check below returns false.
     */
    override val businessFlow = true
    override var proPlusFlow = false
    override var product: String = ""
    override var purchasesToReplace: List<Purchase>? = null
    override lateinit var accountHoldOrderIds: Set<String>
    override lateinit var cancelledOrderIds: Set<String>
    override var verificationFinished: Boolean = false
    override var doAfterVerification: (() -> Unit)? = null
    override var failedPurchase: Purchase? = null
    override var accountHoldProductIds: List<String>? = null
    override var retentionPurchase: Purchase? = null
    override var lastIabStatus = BillingClient.BillingResponseCode.OK
    override var lastValidationStatus = 0
    override var lastValidationResult: Any? = null
    override var hasPrices = false
    override val shippingDetails: AddressDetails? get() = null
    override val billingDetails: PaymentSheet.BillingDetails? get() = null
    override var iabInstance: BillingHelper? = null
    override var iabFlavor: String? = null
    override var cardCurrencyCode: String = ""

    override var reason = ""

    override val replaceMonthlyWithWeekly: Boolean get() = false

    override val replaceAnnualWithWeekly: Boolean get() = false

    override fun isTrialFlow() = false

    override fun isDiscountFlow() = false

    override fun isOfferFlow() = false

    override fun isTeamFlow() = false

    override fun isPromoFlow() = false

    override fun isGooglePlayBillingEnabled() = isGooglePlayBillingAvailable()

    override fun reloadPrices() = loadPrices()

    override fun restoreIabState(savedInstanceState: Bundle?) {}

    override fun onPricesLoaded() {}

    override fun onPurchaseCancelled() {}

    // Activity --------------------------------------------------------------------------------

    override val layoutId: Int get() = R.layout.activity_upgrade_business

    /**
     * SubscriptionIab.onCreate runs before ToolbarActivity.onCreate; onDestroy calls them in the
     * reverse order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super<SubscriptionIab>.onCreate(savedInstanceState)

        super<ToolbarActivity>.onCreate(savedInstanceState)

        // Runs only on a fresh launch, not on recreation, so the seen flag, timestamp and
        // analytics event are recorded once per visit.
        if (savedInstanceState == null) {
            putBoolean(userPrefs, "prefsKeySeenUpgradeScreen", true)
            putLong(userPrefs, "prefsKeyTimeLastSeenUpgradeScreen", System.currentTimeMillis())
            logEvent(if (isRetentionFlow()) "business retention prompt" else "business upgrade")

            // A nonzero "item" extra is a notification id. It clears the pending upgrade and
            // cancels that id's notification in each listed service; the PDF tool services are
            // included only when PDF tools are enabled. An id of 0 does nothing.
            if (intent.hasExtra("item")) {
                val id = intent.getIntExtra("item", 0)

                if (id != 0) {
                    DownloadProjectService.setPendingUpgrade(false)

                    cancelServiceNotification<DownloadProjectService>(id)
                    cancelServiceNotification<PdfExportService>(id)

                    if (pdfToolsEnabled()) {
                        cancelServiceNotification<PdfConvertService>(id)
                        cancelServiceNotification<PdfMergeService>(id)
                        cancelServiceNotification<ConvertToPdfService>(id)
                    }

                    cancelServiceNotification<PdfImportService>(id)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<ToolbarActivity>.onActivityResult(requestCode, resultCode, data)

        super<SubscriptionIab>.onActivityResult(requestCode, resultCode, data)

        // 1122 is the request code used in onSubscribed for the workspace setup screen. Its result
        // code is passed on. The reasons "Use after trial" and "Use after expiry" lead to
        // MainActivity before finishing.
        if (requestCode == 1122) {
            setResult(resultCode)

            if (reason == "Use after trial" || reason == "Use after expiry")
                launchActivity(intentFor<MainActivity>()) { finish() }
            else
                finish()
        }
    }

    override fun onStart() {
        super<ToolbarActivity>.onStart()
        super<SubscriptionIab>.onStart()
    }

    override fun onDestroy() {
        super<SubscriptionIab>.onDestroy()
        super<ToolbarActivity>.onDestroy()
    }

    /**
     * A company that still needs workspace setup is sent there first, and the parent's
     * onSubscribed is skipped; the flow then ends in onActivityResult.
     */
    override fun onSubscribed(showBrandKitSetup: Boolean) {
        if (userCompany()?.needsWorkspaceSetup() == true)
            startActivityForResult(intentFor<UpdateWorkspaceActivity>(), 1122)
        else
            super.onSubscribed(showBrandKitSetup)
    }

    override val additionalLogData: Map<String, String>?
        get() = userCompany()?.rootCompany()?.let { EventParams.of("industry", it.industry) }

    /**
     * Unlocked only when the app is neither locked nor locked with an offer.
     */
    override val isUnlocked: Boolean get() = !isAppLocked() && !isLockedWithOffer()

    /**
     * Prefixes the shared suffix with "business_retention_" in retention flow or "business_"
     * otherwise.
     */
    override val paymentFlow: String
        get() = if (isRetentionFlow()) "business_retention_" + paymentFlowSuffix() else "business_" + paymentFlowSuffix()

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(savedInstanceState: Bundle?) {
        onCreateViewBeforeSuper()

        // Hands the spinner and the three buttons to the upgrade object's dropDown and button
        // holders.
        upgrade.dropDown.paymentMethod.set(rSPaymentMethod)
        upgrade.button.skip.set(bSkip)
        upgrade.button.upgradeMonthly.set(bUpgradeMonthly)
        upgrade.button.upgradeYearly.set(bUpgradeAnnually)

        tvMarketingContent.text = formattedString(R.string.use_d_custom_marketing_materials, Constants.customMarketingMaterialsCount())
        tvInvite.text = getQuantityStringHtml(R.plurals.p_invite_d_team_members_and_collaborate, Constants.teamMembersLimit())

        // The top margin is read once from the layout params. The insets callback ignores both
        // arguments and always returns this value, or 0 when the params carry no margins.
        val topMargin = (bSkip.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

        bSkip.onWindowInsets { _, _ -> topMargin }

        // In offer-locked mode the app logo is replaced by the timer and the offer headline and
        // title.
        if (isLockedWithOffer()) {
            findViewById<View>(R.id.ivAppLogo)?.isVisible = false
            tvTimer.isVisible = true
            tvOfferHeadline.isVisible = true
            tvOfferTitle.isVisible = true
        }

        // During retention the plan already being replaced is hidden. When a business yearly SKU
        // is replaced, the annual button and savings line go away. When a business monthly SKU is
        // replaced, the monthly button goes away. The remaining button is constrained to both
        // parent edges, which centres it horizontally.
        if (isRetentionFlow()) {
            val isUpgradingToBusinessYearly = purchasesToReplace?.any { purchase ->
                purchase.skus.any { it.contains(".business.") && it.contains(".yearly.") }
            } == true

            if (isUpgradingToBusinessYearly) {
                tvSave.isVisible = false
                bUpgradeAnnually.isVisible = false
                bUpgradeMonthly.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
            } else {
                val isUpgradingToBusinessMonthly = purchasesToReplace?.any { purchase ->
                    purchase.skus.any { it.contains(".business.") && it.contains(".monthly.") }
                } == true

                if (isUpgradingToBusinessMonthly) {
                    bUpgradeMonthly.isVisible = false
                    bUpgradeAnnually.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                }
            }
        }

        bUpgradeMonthly.setOnClickListener { upgradeMonthly() }
        bUpgradeAnnually.setOnClickListener { upgradeAnnually() }

        rSPaymentMethod?.adapter = PaymentMethodAdapter(this)
        // Every touch is consumed, so the spinner's own dropdown never opens. On ACTION_UP the
        // payment-methods dialog opens with this activity's hashCode, and the choice comes back
        // through onEventMainThread.
        rSPaymentMethod?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                showDialog(DialogScreen.PAYMENT_METHODS.create().withArgs("item" to hashCode().toLong()))
            }

            true
        }

        iabStartUpgradeService()
    }

    /**
     * Uses the loaded monthly SKU or, before details arrive, the first business SKU containing
     * ".monthly."; first throws NoSuchElementException if there is none. upgradeAnnually does the
     * same with ".yearly.".
     */
    fun upgradeMonthly() {
        upgrade {
            (monthlySubscription?.sku
                    ?: Constants.businessSkus().first { it.contains(".monthly.") })
        }
    }

    fun upgradeAnnually() {
        upgrade {
            (annualSubscription?.sku
                    ?: Constants.businessSkus().first { it.contains(".yearly.") })
        }
    }

    override fun onPaymentFailed() {}

    /**
     * Offers only GOOGLE and CARD, so GOOGLE_PAY never appears as a spinner row. Each row shows
     * the method's titleId, which must be non-null.
     */
    private class PaymentMethodAdapter(context: Context) :
        ArrayAdapter<PaymentMethod>(context, 0, arrayOf(PaymentMethod.GOOGLE, PaymentMethod.CARD)) {
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: parent.inflate(R.layout.item_spinner_dropdown)
            setTextRes(view.findViewById<View>(android.R.id.text1) as TextView, getItem(position)!!.titleId!!)
            return view
        }

        /**
         * The closed spinner reuses the dropdown row layout, so both views look the same.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
            getDropDownView(position, convertView, parent)
    }
}
