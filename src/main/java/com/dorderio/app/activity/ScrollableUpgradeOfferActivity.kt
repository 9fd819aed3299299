package com.dorderio.app.activity

import android.view.View
import com.android.billingclient.api.SkuDetails
import com.dorderio.pdf.R

/**
 * The discount offer in a scrolling page, which RedirectActivity opens for a "scrollable" campaign
 * flow: the same offer and plan as [UpgradeOfferActivity].
 */
class ScrollableUpgradeOfferActivity : UpgradeOfferActivity() {
    override val layoutId: Int get() = R.layout.activity_scrollable_upgrade_offer

    override fun onCreateView(savedInstanceState: android.os.Bundle?) {
        super.onCreateView(savedInstanceState)
        // Buys the plan whose store details came, else the discount plan of the offer's period.
        findViewById<View>(R.id.bUpgrade)?.setOnClickListener { purchase(DefaultSkuFunction(this)()) }
    }

    /** The store could not be set up for a purchase: progress goes, the store is asked again, and the error shows. */
    override fun onPurchaseUnavailable(product: String) {
        SetupFailureAction(this)()
        super.onPurchaseUnavailable(product)
    }

    /** The plan sold when the store gave no details of the offered one. */
    fun fallbackSku(sku: String): String = sku.takeIf { it in subscriptionProducts } ?: subscriptionProducts.first()

    /** Connects to the store again: the purchases it holds, then the prices. */
    fun startIab() = iabStartUpgradeService()

    companion object {
        fun currentDetails(activity: ScrollableUpgradeOfferActivity): SkuDetails? = activity.getSkuDetails(activity.subscriptionProducts.first())

        fun isYearly(activity: ScrollableUpgradeOfferActivity): Boolean = activity.isYearly

        fun hideProgress(activity: ScrollableUpgradeOfferActivity) = activity.hideProgress()
    }
}
