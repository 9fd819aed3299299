/*
 * Calling it finds the view by id in the activity; absence raises NullPointerException rather than
 * returning null.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class OrderPrintProofActivityTvMessageLookup(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
