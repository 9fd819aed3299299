package com.dorderio.app.utilities

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R

private class AccountHoldInfoListener(
    private val context: Activity,
    private val product: String
) : Function1<DialogInterface, Unit> {
    override fun invoke(it: DialogInterface) {
        // The dialog argument is ignored; only the product reaches manageSubscription.
        context.openSubscriptionManagement(product) { }
    }
}

/**
 * Tells the user that the store holds the subscription to [product] until it can charge again,
 * with the way to the store's management of it; the dialog, or null when it could not be shown.
 */
fun Activity.checkAccountHoldProduct(product: String): AlertDialog? =
    alertCompat(R.string.your_subscription_is_on_hold) {
        positiveButton(R.string.manage_subscriptions, AccountHoldInfoListener(this@checkAccountHoldProduct, product))
        negativeButton(android.R.string.cancel)
    }.showDialog()
