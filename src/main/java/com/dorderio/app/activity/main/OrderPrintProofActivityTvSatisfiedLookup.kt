/*
 * Gives a non-null view for the stored id on each call, throwing NullPointerException when the
 * activity lacks it.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class OrderPrintProofActivityTvSatisfiedLookup(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
