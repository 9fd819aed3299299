/*
 * Defers the view lookup until invoked, so it must run after the activity's layout is set.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class SchedulePostActivityBind4(private val activity: Activity, private val id: Int) :
    Function0<View> {
    override operator fun invoke(): View = activity.findViewById<View>(id)!!
}
