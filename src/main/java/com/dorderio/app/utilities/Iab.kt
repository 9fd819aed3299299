package com.dorderio.app.utilities

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.dorderio.core.activity.ToolbarActivity
import java.util.Locale
import kotlin.math.roundToInt

/**
 * A screen that sells through the store: it keeps one billing connection (a BillingHelper, over
 * the Play Billing stand-in here) and the store's details of the products it offers. Nothing is
 * unlocked here: a purchase only counts once the store reports it and the server validates it.
 */
interface Iab {
    /** The name of what is sold, for logs and reports. */
    fun displayName(): String = javaClass.simpleName

    val logTag: String
        get() = "IAB ${displayName()}"

    /** The billing connection, made on first use and dropped by [closeBilling]. */
    var iabInstance: BillingHelper?

    /** The product flavor the store's product ids were fetched for. */
    var iabFlavor: String?

    val billingHelper: BillingHelper
        get() = iabInstance ?: BillingHelper().also { iabInstance = it }

    val billingClient: BillingClient?
        get() = iabInstance?.billingClient

    /** Keeps the store's details of the offered products. */
    fun setDetails(details: List<SkuDetails>)

    fun getSkuDetails(product: String): SkuDetails?

    fun skuDetails(product: String): SkuDetails? = getSkuDetails(product)

    fun closeBilling() {
        iabInstance?.dispose()
        iabInstance = null
    }

    companion object {
        /** A price without a known currency: the amount with two decimals. */
        fun formatPrice(amount: Double): String = String.format(Locale.getDefault(), "%.2f", amount)

        /** How much less [price] costs than [fullPrice], in whole percent. */
        fun savingsPercent(price: Double, fullPrice: Double): Int =
            if (fullPrice <= 0) 0 else ((1 - price / fullPrice) * 100).roundToInt()
    }
}

/** The selling screen's activity: the screen itself, or the activity of a selling fragment (whose own getActivity is final). */
val Iab.activity: ToolbarActivity?
    get() = this as? ToolbarActivity ?: (this as? androidx.fragment.app.Fragment)?.activity as? ToolbarActivity
