/*
 * Each call searches the activity's current views for the id again, and throws if the lookup
 * returns null.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class SchedulePostActivityBind3(private val activity: Activity, private val id: Int) :
    Function0<View> {
    override operator fun invoke(): View = activity.findViewById<View>(id)!!
}
