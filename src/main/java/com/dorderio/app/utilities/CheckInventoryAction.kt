/*
 * Picks the purchase follow-up to run for a given flavor once inventory and product details are
 * loaded. A non-renewing purchase not yet recorded as cancelled goes to handleAccountHold with an
 * InventoryResponseHandler. Otherwise, when a stored flag is set, a dialog about a still
 * auto-renewing subscription may be shown, and the listener's checkAccountHoldFor runs either way.
 * Mutable copies of the order-id sets read from user preferences go to whichever path runs. The
 * companion functions wire the dialog buttons, both of which clear the same flag.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.core.base.connectionState
import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getStringSet
import com.dorderio.core.base.putBoolean
import com.dorderio.core.util.createDialogWithResourceMessage
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.logException
import com.dorderio.core.util.setTextResource
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R
import java.util.concurrent.CancellationException

/**
 * Used as a callback that takes a flavor; the constructor values are passed unchanged to whichever
 * handler is chosen.
 */
class CheckInventoryAction(
    private val activity: Activity,
    private val purchases: List<Purchase>,
    private val productDetails: List<SkuDetails>,
    private val listener: SessionListener,
    private val iab: BillingHelper,
    private val restoredPurchaseToken: String?
) : (String?) -> Unit {

    companion object {

        // Bind -------------------------------------------------------------------------------------

        private fun bindAcceptButton(activity: Activity, purchase: Purchase, this_run: AlertDialog, ds: SharedPreferences, it: TextView) {
            // This runs on the first accept click and replaces the click listener, so a later
            // click only dismisses the dialog.
            it.setTextResource(R.string.action_accept)
            it.setOnClickListener {
                dismissDialog(this_run, it)
            }
            // Requires at least one SKU, because first() throws on an empty list; the flag is
            // cleared only in the callback.
            activity.openSubscriptionManagement(purchase.skus.first()) {
                ds.putBoolean("prefsKeyLegacyCheckCancellation", false)
            }
        }

        fun onAcceptButtonClick(activity: Activity, purchase: Purchase, this_run: AlertDialog, ds: SharedPreferences, it: View) {
            bindAcceptButton(activity, purchase, this_run, ds, it as TextView)
        }

        // Click handlers ---------------------------------------------------------------------------

        private fun dismissDialog(this_run: AlertDialog, it: View) {
            this_run.dismissSafely()
        }

        private fun onContactSupportClick(ds: SharedPreferences, activity: Activity, purchase: Purchase, it: View) {
            ds.putBoolean("prefsKeyLegacyCheckCancellation", false)
            activity.contactSupport(Support.PURCHASE, true, includeLogs = true) {
                it.put("reason", "refund_failed_cancellation")
                it.put("order_id", purchase.orderId ?: "unknown")
            }
        }
    }

    override fun invoke(flavor: String?) {
        // Without a flavor there are no SKUs to match, so nothing runs.
        if (flavor == null)
            return

        try {
            // Stops before any preference or dialog work when the activity is destroyed or
            // connectionState() returns 0.
            if (activity.isDestroyed || connectionState() == 0)
                return

            val companyFlow = isCompanyFlow
            val skusForFlavor = Constants.subscriptionSkus().forFlavor(flavor)
            // Keeps purchases whose SKUs, after flavoredSku mapping, are among this flavor's
            // subscription SKUs.
            val googlePurchasesSignedInToCurrentAccount = purchases.filter { purchase ->
                purchase.skus.any { skusForFlavor.contains(flavoredSku(it, flavor)) }
            }

            val ds = getUserPreferences()
            val accountHoldOrderIds = ds.getStringSet("prefsKeyAccountHoldOrderIds")
                .toMutableSet()
            val cancelledOrderIds = ds.getStringSet("prefsKeyCancelledOrderIds")
                .toMutableSet()
            // First non-renewing purchase with an order id that is not yet known as cancelled and fits the current flow
            val possibleCallbackScenario = purchases.firstOrNull {
                // For flavor-matched purchases, having a ".business." SKU must equal companyFlow,
                // so "a.business.b" with companyFlow false is skipped. Other purchases qualify
                // when they have no SKUs or none containing ".lifetime." or starting with
                // "credits", which is what the substringBefore call yields.
                !it.isAutoRenewing && it.orderId != null && it.orderId !in cancelledOrderIds &&
                        if (it in googlePurchasesSignedInToCurrentAccount)
                            it.skus.any { it.contains(".business.") } == companyFlow
                        else
                            it.skus.let { identifiers ->
                                identifiers.isEmpty() ||
                                        !identifiers.any { it.contains(".lifetime.") || it.startsWith("credits.1.1".substringBefore('.')) }
                            }
            }

            possibleCallbackScenario?.let { purchase ->
                val sku = productDetails.firstOrNull { sku ->
                    purchase.skus.any { flavoredSku(it, flavor) == sku.sku }
                }
                // True for flavor-matched purchases, and for others with no lifetime or credits
                // SKU.
                val newTokenIsNotAccountHold = purchase in googlePurchasesSignedInToCurrentAccount || purchase.skus.none { it.contains(".lifetime.") || it.startsWith("credits.1.1".substringBefore('.')) }
                // sku is null when no product detail matches a flavored SKU of the purchase.
                purchase.handleAccountHold(sku, newTokenIsNotAccountHold, InventoryResponseHandler(activity, purchase, cancelledOrderIds, accountHoldOrderIds, ds, listener, iab, productDetails, purchases, googlePurchasesSignedInToCurrentAccount, restoredPurchaseToken))
            }

            ?: run {
                val defaultPrefs = getDefaultPreferences()
                // The dialog path needs the stored flag, isGuestMode and PRO_PLUS_PRODUCTS all
                // true.
                val legacyCheckCancellation = defaultPrefs.getBoolean("prefsKeyLegacyCheckCancellation") && isGuestMode && PRO_PLUS_PRODUCTS
                // An auto-renewing subscription that is still active although its cancellation may have been attempted
                val purchase = if (legacyCheckCancellation) purchases.firstOrNull { it.isAutoRenewing && it.isAcknowledged } else null
                if (purchase != null) {
                    val orderId = purchase.orderId ?: "unknown"
                    Analytics.track("Possible failed cancellation", mapOf(
                        "order_id" to orderId
                    ))
                    activity.createDialogWithResourceMessage(
                        R.string.in_case_you_tried_to_cancel_your_subscription_etc,
                        R.string.you_have_an_active_subscription,
                        CheckInventoryAlert()
                    ).showDialog()?.run {
                        getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                            onAcceptButtonClick(activity, purchase, this, defaultPrefs, it)
                        }
                        getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener {
                            onContactSupportClick(defaultPrefs, activity, purchase, it)
                        }
                    }
                } else if (legacyCheckCancellation) {
                    // With the flag set but no auto-renewing acknowledged purchase, the flag is
                    // cleared so the check is not repeated.
                    defaultPrefs.putBoolean("prefsKeyLegacyCheckCancellation", false)
                }

                // Runs on this branch whether or not the dialog was shown.
                listener.checkAccountHoldFor(iab, productDetails, purchases, googlePurchasesSignedInToCurrentAccount, accountHoldOrderIds, cancelledOrderIds, restoredPurchaseToken, ds, activity)
            }
        } catch (t: Throwable) {
            // Cancellation is rethrown so it propagates; any other Throwable is logged and
            // swallowed.
            if (t is CancellationException) throw t

            logException(6, t)
        }
    }
}
