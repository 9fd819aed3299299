/*
 * Looks up the view with the given id on each call and requires it, so its absence throws
 * NullPointerException.
 */
package com.dorderio.app

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0

internal class LandingLoginEmailButtonLookup(private val activity: Activity, private val id: Int): Function0<View> {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
