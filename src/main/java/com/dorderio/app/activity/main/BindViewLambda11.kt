/*
 * Finds the activity's view for this id on each call and fails with NullPointerException
 * otherwise.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class BindViewLambda11(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
