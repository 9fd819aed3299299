package com.dorderio.app.activity

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.PaymentButtonClick
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.utilities.SubscriptionIab
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.hasTranslucentNavigation
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.withFlagClearTop
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

/**
 * The upgrade offer shown on entering the app ("argReason" tells why it was opened: cold start,
 * sign-up, sign-in, guest, a limit reached). It sells the premium subscription through the store;
 * a purchase the store already reports is checked with the server on opening. Continuing without
 * upgrading goes on to the main screen.
 */
class UpgradeActivity : ToolbarActivity(), SubscriptionIab {
    override val layoutId: Int get() = R.layout.activity_upgrade

    val sv: ScrollView? get() = findViewById(R.id.sv)

    val llOverview: LinearLayout get() = findViewById<LinearLayout>(R.id.llOverview)!!

    private val rootLayout: View get() = findViewById(R.id.rootLayout)

    /** The window draws behind the navigation bar, so the bottom bar (llUpgrade) takes its height as padding. */
    private val isPaddingEnabled: Boolean get() = hasTranslucentNavigation(this)

    // Views of the offer's other layouts (the pricing link, the plan options); this one has neither.
    val rlSeePricing: View? get() = findViewById(R.id.rlSeePricing)
    val clUpgradeOptions: View? get() = findViewById(R.id.clUpgradeOptions)

    /** Each tagged view's padding or margin before any insets, by its hash code (WindowInsetsApplier). */
    val originalPaddingOrMargin = mutableMapOf<Int, Rect>()

    /** What fills below the header where the layout has no scroll view. */
    fun placeholderView(): View = findViewById(R.id.placeholderView)

    /** This screen has the one plain layout, none of the offer's special ones. */
    fun isSpecialLayout() = false

    override fun onCreateView(savedInstanceState: android.os.Bundle?) {
        findViewById<TextView>(R.id.tvReason)?.text = reason
        findViewById<View>(R.id.bContinue)?.setOnClickListener(UpgradeActivityClickListener())
        findViewById<View>(R.id.bUpgradeMonthly)?.setOnClickListener(UpgradeActivityClickListener())
        findViewById<View>(R.id.bUpgradeMonthly)?.setOnTouchListener(UpgradeActivityTouchListener())
        findViewById<View>(R.id.bContinue)?.setOnTouchListener(UpgradeActivityAltTouchListener())
        refreshPurchases()
        // The overview takes the window insets; the reserved space below it counts the navigation bar.
        val navigationBarHeight = Ref.IntRef()
        val applier = llOverview.run {
            WindowInsetsApplier(navigationBarHeight, ReservedSpaceGetter(navigationBarHeight, this@UpgradeActivity), this@UpgradeActivity,
                this@UpgradeActivity.findViewById<View?>(R.id.llUpgrade)?.paddingBottom ?: 0, Ref.IntRef(),
                this@UpgradeActivity.findViewById<ImageView?>(R.id.ivHeader),
                paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
        llOverview.setOnApplyWindowInsets { applier(this, it) }
    }

    override fun onDestroy() {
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
        super<SubscriptionIab>.onCreate(savedInstanceState)
        super<ToolbarActivity>.onCreate(savedInstanceState)
    }

    override fun onStart() {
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
    override val subscriptionProducts = listOf("com.dorderio.pro.monthly.3", "com.dorderio.pro.weekly.2")
    override var lastValidationStatus = 0
    override var lastValidationResult: Any? = null
    override var verificationFinished = false
    override var failedPurchase: com.android.billingclient.api.Purchase? = null
    override var iabInstance: BillingHelper? = null
    override var iabFlavor: String? = null
    private var details: List<SkuDetails> = emptyList()

    override fun setDetails(details: List<SkuDetails>) {
        this.details = details
    }

    override fun getSkuDetails(product: String): SkuDetails? = details.firstOrNull { it.sku == product }

    /** The user holds the plan on offer, as the server last gave it. */
    fun isSubscribedToActivePlan() = isUnlocked

    /** Leaves the offer for the main screen. */
    fun continueToApp() {
        startActivity(newIntentForClass(MainActivity::class.java).withFlagClearTop())
        finish()
    }

    companion object {
        @JvmStatic
        fun isPaddingEnabled(activity: UpgradeActivity) = activity.isPaddingEnabled

        @JvmStatic
        fun rootLayout(activity: UpgradeActivity) = activity.rootLayout

        /** The buy button shrinks while pressed; the touch goes on to its click. */
        @JvmStatic
        fun handleTouch(v: View, event: MotionEvent): Boolean {
            val scale = if (event.actionMasked == MotionEvent.ACTION_DOWN) 0.95f else 1f
            if (event.actionMasked != MotionEvent.ACTION_MOVE) v.animate().scaleX(scale).scaleY(scale).setDuration(100).start()
            return false
        }

        /** Continue (without upgrading) dims while pressed; the touch goes on to its click. */
        @JvmStatic
        fun handleAltTouch(v: View, event: MotionEvent): Boolean {
            if (event.actionMasked != MotionEvent.ACTION_MOVE) v.alpha = if (event.actionMasked == MotionEvent.ACTION_DOWN) 0.5f else 1f
            return false
        }

        @JvmStatic
        fun handleClick(v: View) {
            val activity = v.context as? UpgradeActivity ?: return
            if (v.id == R.id.bContinue) activity.continueToApp()
            else if (v.id == R.id.bUpgradeMonthly) PaymentButtonClick(activity, { activity.subscriptionProducts.first() }, PaymentMethod.GOOGLE)()
        }
    }
}
