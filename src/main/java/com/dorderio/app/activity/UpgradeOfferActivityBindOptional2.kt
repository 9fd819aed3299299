package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda

// Finds the view with the given id in the activity, or null if there is none.
class UpgradeOfferActivityBindOptional2(private val activity: Activity, val id: Int) : Lambda<View?>(0), () -> View? {
    /**
     * Each call searches the activity again; nothing is cached, so current layout counts.
     */
    override fun invoke(): View? = activity.findViewById<View?>(id)
}
