package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Lambda

/** Looks up the view with [id] in [activity], or null if it is missing or not a [TextView]. */
class AccountSetupActivityBindOptional1(private val activity: Activity, private val id: Int) :
	Lambda<TextView?>(0), Function0<TextView?> {
	/**
	 * The safe cast turns both a missing view and a wrong type into null, never
	 * ClassCastException.
	 */
	override fun invoke(): TextView? = activity.findViewById<View>(id) as? TextView
}
