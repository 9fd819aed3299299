/*
 * Reacts to the result of an unlock request for a purchase by first marking the purchase handled.
 * If the user was or now is signed in, it passes everything to handleUnlockResult along with a
 * ProcessPurchaseAction. Otherwise it shows the unlock dialog on the current activity, and
 * UnlockDialogResult handles its outcome.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.network.ApiResponse

internal class PurchaseUnlockResultHandler(
        private val subscription: SubscriptionIab, private val purchase: Purchase,
        private val wasSignedIn: Boolean, private val productDetails: SkuDetails,
        private val justPurchased: Boolean, private val response: ApiResponse<Any>,
        private val cancelled: Boolean, private val isSubscription: Boolean,
        private val foreignPurchases: List<Purchase>
) : (ApiResponse<*>) -> Unit {
    fun onUnlockResult(unlockResult: ApiResponse<*>) {
        // Marking happens before branching, so it applies on both paths.
        subscription.markPurchaseHandled(purchase)

        // isSignedIn is read when the result arrives, so a sign-in made during the request also
        // takes this branch.
        if (wasSignedIn || isSignedIn) {
            subscription.handleUnlockResult(
                    purchase, productDetails, justPurchased, response, unlockResult,
                    ProcessPurchaseAction(subscription, purchase, productDetails, cancelled, justPurchased, isSubscription, foreignPurchases)
            )
        } else {
            // With no current activity, neither the dialog nor onLeave runs, and onLeave runs only
            // when showUnlockDialog returns non-null.
            subscription.currentActivity()?.let {
                showUnlockDialog(it, purchase, subscription.currentProduct(), UnlockDialogResult(subscription, purchase))
            }?.let {
                subscription.onLeave()
            }
        }
    }

    override fun invoke(unlockResult: ApiResponse<*>) = onUnlockResult(unlockResult)
}
