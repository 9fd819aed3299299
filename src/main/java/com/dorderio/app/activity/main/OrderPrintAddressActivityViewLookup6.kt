/*
 * A deferred lookup: invoking it finds the view with this id in the activity, failing with
 * NullPointerException when missing.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class OrderPrintAddressActivityViewLookup6(private val activity: Activity, private val id: Int) : Function0<View> {
    override fun invoke(): View {
        return activity.findViewById<View>(id)!!
    }
}
