/*
 * Looks up the view with the given id in the activity on each invoke, throwing
 * NullPointerException when it is absent.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class SchedulePostActivityBind24(private val activity: Activity, private val id: Int) :
    Function0<View> {
    override operator fun invoke(): View = activity.findViewById<View>(id)!!
}
