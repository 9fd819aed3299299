/*
 * Each invoke returns the activity's view with the stored id, throwing NullPointerException if it
 * is not found.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class OrderPrintProofActivityRlTermsLookup(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
