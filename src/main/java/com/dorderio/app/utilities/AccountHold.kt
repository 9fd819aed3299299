package com.dorderio.app.utilities

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Dorderio
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.core.base.Config
import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.putBoolean
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.activityScope
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The store purchases found at session start: their validation with the server, and what the
 * account-hold check reads of the user's plan and credit.
 */

/** Sends this store purchase to the server to validate (as a subscription or a one-off, priced from [sku]); [callback] gets the answer on the main thread. */
fun Purchase.handleAccountHold(sku: SkuDetails?, isSubscription: Boolean, callback: (ApiResponse<*>?) -> Unit) {
    val purchase = this
    Dorderio.applicationScope.launch(mainDispatcher) {
        callback(Dorderio.paymentRepository.validate(purchase, sku, isSubscription = isSubscription))
    }
}

/**
 * A purchase still to be handled: bought, not yet acknowledged, and, when it is one of the
 * current account's [subscriptions], of the plan of the current flow (business or not).
 */
fun Purchase.shouldHandle(subscriptions: List<Purchase>, isCompanyFlow: Boolean): Boolean =
    purchaseState == Purchase.PurchaseState.PURCHASED && !isAcknowledged &&
        (this !in subscriptions || skus.any { ".business." in it } == isCompanyFlow)

/** Pro+ is the user's: by the plan the server gave, or for a guest by a store purchase kept on the device. */
fun hasProPlus(): Boolean = isProPlus() || getDefaultPreferences().getBoolean("prefsKeyProPlus")

/** The credits the signed-in user has, as the server's user data gave them. */
fun availableCredit(): Int = Config.user?.optInt("credits") ?: 0

/** The store sells a Pro+ plan in this app. */
val PRO_PLUS_PRODUCTS: Boolean
    get() = Constants.subscriptionSkus().any { ".pro." in it }

/** [sku] when it is one of the plan [flavor]'s products, else null. */
fun flavoredSku(sku: String, flavor: String): String? = listOf(sku).forFlavor(flavor).firstOrNull()

/** Checks [condition] each second for a minute while the activity lives; once it holds, [analytics] runs. */
fun Activity.awaitCondition(condition: () -> Boolean, analytics: () -> Unit) {
    activityScope.launch {
        repeat(60) {
            if (condition()) return@launch analytics()
            delay(1000L)
        }
    }
}

/**
 * Tells the user that the store purchase the server accepted is active again. OK completes it in
 * the store ([complete]) and fetches the user's plans anew ([unlock] gets the server's answer); a
 * guest may instead keep it for the account made later ([signUp]).
 */
fun Activity.showAccountHoldDialog(signUp: () -> Unit, unlock: (ApiResponse<*>) -> Unit, complete: () -> Unit): AlertDialog? {
    val activity = this
    return alertCompat(R.string.your_purchase_is_active_again) {
        positiveButton(android.R.string.ok) {
            complete()
            activity.activityScope.launch {
                when (val details = Dorderio.userRepository.fetchUserDetails()) {
                    is UserDetailsResponse.Success -> unlock(details.response)
                    is UserDetailsResponse.Fail -> details.errorResult?.let(unlock)
                }
            }
        }
        if (isGuestMode)
            neutralButton(R.string.later) { signUp() }
    }.showDialog()
}

/** Keeps a guest's purchase for the account made later: its validation waits for the sign-up. */
class AccountHoldSignUpHandler(private val purchase: Purchase) : () -> Unit {
    override fun invoke() {
        getDefaultPreferences().putBoolean("prefsKeyPurchaseValidationDeferredFor_${purchase.orderId}", true)
    }
}

/** Fetches the user's credit anew after a credit pack was bought; [callback] gets it, or null when the fetch failed. */
fun Activity.checkCreditAfterPurchase(callback: (Int?) -> Unit) {
    activityScope.launch {
        val details = Dorderio.userRepository.fetchUserDetails()
        callback(if (details is UserDetailsResponse.Success) availableCredit() else null)
    }
}

/** Fetches the user's plans anew, so that the screens show what is unlocked now. */
fun Activity.refreshProStatus() {
    activityScope.launch { Dorderio.userRepository.fetchUserDetails() }
}

/** A store cancellation went through: the check that offers support for a cancellation that seemed to fail is off. */
fun resetSupport() = getDefaultPreferences().putBoolean("prefsKeyLegacyCheckCancellation", false)

/** The dialog about a subscription still active after a cancellation: accept, or contact support. */
class CheckInventoryAlert : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(builder: AlertBuilder<AlertDialog>) {
        builder.positiveButton(R.string.action_accept)
        builder.negativeButton(R.string.contact_support)
    }
}
