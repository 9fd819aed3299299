package com.dorderio.app.activity

import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.subscriptionOrderIds
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.launchSafely
import com.dorderio.pdf.R

/**
 * Cancelling a subscription: the user says why, then (unless the store already cancelled it,
 * "argFromInApp" false) goes on to the store's management of the subscription ("item": its product,
 * else the one the store reports).
 */
class DowngradeActivity : ToolbarActivity() {
    override val layoutId: Int get() = R.layout.activity_downgrade

    val reasonsGroup: RadioGroup get() = findViewById(R.id.rgReasons)

    val feedbackInput: TextView get() = findViewById(R.id.etFeedback)

    /** The subscription is still to be cancelled in the store. */
    val shouldManageSubscription: Boolean get() = intent.getBooleanExtra("argFromInApp", true)

    /** The product of the subscription being cancelled, when the caller knows it. */
    val activeSku: String? get() = intent.getStringExtra("item")

    val isBusiness: Boolean get() = activeSku?.contains(".business.") ?: isCompanyFlow

    override fun onCreateView(savedInstanceState: android.os.Bundle?) {
        findViewById<Button>(R.id.bSubmit).setOnClickListener {
            lifecycleScope.launchSafely { submitFeedback() }
        }
    }

    /** Records why the user cancels. */
    fun sendFeedback(reason: String, comment: String) {
        Analytics.track("Subscription cancel feedback", mapOf("reason" to reason, "comment" to comment, "business" to isBusiness))
    }

    /** The store holds subscription orders of the user (cancelled in the store, not by the server alone). */
    val hasStoreSubscription: Boolean get() = subscriptionOrderIds.isNotEmpty()

    fun showProgress(message: Int, title: Int) = showProgress(getString(message))
}

/** A subscription that still renews, by the name the store's shrunk library gives it. */
internal fun com.android.billingclient.api.Purchase.n(): Boolean = isAutoRenewing

/** The activity is neither finishing nor destroyed. */
internal fun ToolbarActivity.isAlive(): Boolean = isAlive

/** After the store's management opened for [sku]: its cancellation is awaited, and the screen closes. */
internal class DowngradeOpenFlavor(private val sku: String, private val activity: DowngradeActivity) : () -> Unit {
    override fun invoke() = PendingCancellation(sku, activity)()
}

/** After the store's management opened for [purchase]: its cancellation is awaited, and the screen closes. */
internal class DowngradeHandlePurchase(private val purchase: com.android.billingclient.api.Purchase, private val activity: DowngradeActivity) : () -> Unit {
    override fun invoke() = PurchaseCancellation(purchase, activity)()
}

/** No subscription was found to manage: the screen closes. */
internal class DowngradeFinishWithoutPurchase(private val activity: DowngradeActivity) : () -> Unit {
    override fun invoke() = CloseActivity(activity)()
}
