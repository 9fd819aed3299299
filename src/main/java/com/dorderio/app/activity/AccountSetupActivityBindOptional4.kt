package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda

/** Looks up the view with [id] in [activity], or null if it is missing. */
class AccountSetupActivityBindOptional4(private val activity: Activity, private val id: Int) :
	Lambda<View?>(0), Function0<View?> {
	/**
	 * Every non-null result is already a View, so only a missing view yields null.
	 */
	override fun invoke(): View? = activity.findViewById<View>(id)
}
