/*
 * No view is cached: every invoke searches the activity by id and throws NullPointerException on a
 * miss.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class OrderPrintProofActivityProgressLoadingLookup(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
