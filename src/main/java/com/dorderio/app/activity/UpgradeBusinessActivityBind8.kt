package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/** Looks up the view with [id] in [activity] when invoked. */
class UpgradeBusinessActivityBind8(private val activity: Activity, private val id: Int) : Lambda<View>(0), Function0<View> {
    /**
     * Looks the view up again on every call; an unknown id throws instead of returning null.
     */
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
