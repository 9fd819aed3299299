/*
 * Wraps a by-id view lookup as a function; a null result throws NullPointerException.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class OrderPrintProofActivityRlStatusLookup(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
