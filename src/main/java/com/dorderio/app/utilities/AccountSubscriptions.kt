package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.app.activity.main.SettingsActivityHasActiveIabSubscriptionConfirm
import com.dorderio.app.activity.main.SettingsActivityHasActiveIabSubscriptionDismiss
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showSafely
import com.dorderio.pdf.R

/** The order ids of the user's store subscriptions that this device knows of. */
val subscriptionOrderIds: Set<String>
    get() = userPreferences.getStringSet("prefsKeyOrderIds", null).orEmpty()

/** The store products bought on this device, as the inventory checks found them. */
var purchasedProducts: Set<String>
    get() = userPreferences.getStringSet("prefsKeyPurchasedProducts", null).orEmpty()
    set(value) = userPreferences.edit().putStringSet("prefsKeyPurchasedProducts", value).apply()

/**
 * With store subscriptions on this device, tells the user to cancel them in the store first
 * (the server can't) and returns true; else false.
 */
fun handleActiveSubscriptions(context: SettingsActivity): Boolean {
    if (subscriptionOrderIds.isEmpty())
        return false
    context.alertCompat(context.getString(R.string.cancel_your_subscriptions_in_the_store_first)) {
        positiveButton(R.string.manage_subscriptions, SettingsActivityHasActiveIabSubscriptionConfirm(context))
        negativeButton(android.R.string.cancel, SettingsActivityHasActiveIabSubscriptionDismiss)
    }.showSafely()
    return true
}

/** As [offerSupport], for a reply that was read from the cache (the app may be offline). */
fun Context.offerSupportFromCache(key: String, message: String) =
    showSupportDialog(key, title = getString(R.string.you_may_be_offline), errorMessage = message)
