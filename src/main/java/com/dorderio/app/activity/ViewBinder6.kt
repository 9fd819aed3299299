/*
 * Looks the id up again in the activity on every call, so nothing is cached, and throws if no view
 * matches.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes

class ViewBinder6(private val activity: Activity, @IdRes private val id: Int) : Function0<View> {
    override fun invoke(): View {
        return activity.findViewById<View>(id)!!
    }
}
