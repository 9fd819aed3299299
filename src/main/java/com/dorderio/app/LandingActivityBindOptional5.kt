/*
 * Finds the view with the given id on each call and returns null when it is absent or is not a
 * CompoundButton.
 */
package com.dorderio.app

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import kotlin.jvm.functions.Function0

internal class LandingActivityBindOptional5(private val activity: Activity, private val id: Int): Function0<CompoundButton?> {
    override fun invoke(): CompoundButton? = activity.findViewById<View>(id) as? CompoundButton
}
