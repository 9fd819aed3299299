/*
 * Wraps a view lookup as a no-argument function; each invoke searches the activity's current
 * layout again, with no caching.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class TemplateAutomationActivityBind4(private val activity: Activity, private val id: Int) : Lambda<View>(0), Function0<android.view.View> {
    /**
     * The !! throws a NullPointerException when no view with this id is in the layout.
     */
    override fun invoke(): android.view.View = activity.findViewById<android.view.View>(id)!!
}
