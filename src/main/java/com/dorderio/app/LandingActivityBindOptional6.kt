/*
 * Returns the view with the given id, looked up again on each call, or null if none exists.
 */
package com.dorderio.app

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0

internal class LandingActivityBindOptional6(private val activity: Activity, private val id: Int): Function0<View?> {
    override fun invoke(): View? = activity.findViewById<View>(id)
}
