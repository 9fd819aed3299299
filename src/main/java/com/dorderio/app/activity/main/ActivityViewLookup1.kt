/*
 * Finds the view with the given id on each call, throwing if the activity has none.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class ActivityViewLookup1(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
