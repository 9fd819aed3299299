package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda

/** Looks up the view with [id] in [activity]; the view must exist. */
class AccountSetupActivityBind3(private val activity: Activity, private val id: Int) :
	Lambda<View>(0), Function0<View> {
	/**
	 * Nothing is cached, so each call searches the activity's view tree again.
	 */
	override fun invoke(): View = activity.findViewById<View>(id)!!
}
