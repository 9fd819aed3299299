/*
 * Finds the view with the given id on each call and returns null when it is missing or is not a
 * TextView.
 */
package com.dorderio.app

import android.app.Activity
import android.view.View
import android.widget.TextView
import kotlin.jvm.functions.Function0

internal class LandingLoginFacebookButtonLookup(private val activity: Activity, private val id: Int): Function0<TextView?> {
    override fun invoke(): TextView? = activity.findViewById<View>(id) as? TextView
}
