/*
 * Looks up the view by id on every invoke; a missing view throws NullPointerException.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class OrderPrintProofActivityTvStepLookup(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
