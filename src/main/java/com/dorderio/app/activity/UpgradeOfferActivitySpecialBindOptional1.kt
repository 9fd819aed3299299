/*
 * Each invoke finds the view by id in the activity, giving null when it is missing or not a
 * TextView.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import android.widget.TextView

class UpgradeOfferActivitySpecialBindOptional1(private val activity: Activity, private val id: Int) : Function0<TextView?> {
    override fun invoke(): TextView? = activity.findViewById<View>(id) as? TextView
}
