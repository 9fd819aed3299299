/*
 * Function object that looks up the activity's view by id on every call; a missing id throws.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes

class ActivityBind1(private val activity: Activity, @IdRes private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
