package com.dorderio.app.utilities

import android.content.Context
import android.content.DialogInterface

private class AccountHoldInfoListener(
    private val context: Context,
    private val product: String
) : Function1<DialogInterface, Unit> {
    override fun invoke(it: DialogInterface) {
        // The dialog argument is ignored; only the product reaches manageSubscription.
        context.manageSubscription(product)
    }
}
