/*
 * Nothing is cached: every invoke repeats findViewById and throws if no view carries the id.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class SchedulePostActivityBind7(private val activity: Activity, private val id: Int) :
    Function0<View> {
    override operator fun invoke(): View = activity.findViewById<View>(id)!!
}
