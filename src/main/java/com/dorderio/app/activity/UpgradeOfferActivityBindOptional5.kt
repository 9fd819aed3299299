package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Lambda

// Finds the text view with the given id in the activity, or null if there is none or it is another kind of view.
class UpgradeOfferActivityBindOptional5(private val activity: Activity, val id: Int) : Lambda<TextView?>(0), () -> TextView? {
    /**
     * Safe cast gives null instead of throwing for a non-text view; nothing cached between calls.
     */
    override fun invoke(): TextView? = activity.findViewById<View?>(id) as? TextView
}
