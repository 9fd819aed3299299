/*
 * Finds the view with this id on each call, throwing if absent.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View

class BindView11(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
