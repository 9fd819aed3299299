/*
 * Invoking fetches the activity's view by the stored id, failing with NullPointerException when
 * none exists.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class OrderPrintProofActivityBContinueLookup(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
