package com.dorderio.app.utilities

import android.content.DialogInterface

internal class FixGoogleServicesClickListener(private val iab: SubscriptionIab) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        // Safe call: nothing happens when toolbarActivity is null.
        iab.toolbarActivity?.fixGoogleServices()
    }
}
