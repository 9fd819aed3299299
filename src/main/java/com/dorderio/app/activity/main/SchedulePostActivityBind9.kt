/*
 * Calling it before the layout exists, or with a missing id, throws NullPointerException.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class SchedulePostActivityBind9(private val activity: Activity, private val id: Int) :
    Function0<View> {
    override operator fun invoke(): View = activity.findViewById<View>(id)!!
}
