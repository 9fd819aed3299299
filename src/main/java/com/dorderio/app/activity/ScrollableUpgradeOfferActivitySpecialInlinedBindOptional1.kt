/*
 * Looks up the id in the activity on each call and returns the view only if it is a TextView,
 * otherwise null.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import android.widget.TextView

class ScrollableUpgradeOfferActivitySpecialInlinedBindOptional1(private val thisBindOptional: Activity, private val id: Int) : () -> View? {
    override fun invoke(): View? = thisBindOptional.findViewById(id) as? TextView
}
