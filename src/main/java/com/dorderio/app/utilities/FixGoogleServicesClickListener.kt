package com.dorderio.app.utilities

import android.content.DialogInterface
import com.google.android.gms.common.GoogleApiAvailability

internal class FixGoogleServicesClickListener(private val iab: SubscriptionIab) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        // Safe call: nothing happens when the selling screen is gone.
        iab.hostActivity()?.fixGoogleServices()
    }
}

/** Asks Google Play services to make itself available (install, update or enable it). */
fun android.app.Activity.fixGoogleServices() {
    GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this)
}
