/*
 * Each invoke looks up the view by id in the activity, throwing NullPointerException when none
 * matches.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View

class UpgradeOfferActivitySpecialBind10(private val activity: Activity, private val id: Int) : Function0<View> {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
