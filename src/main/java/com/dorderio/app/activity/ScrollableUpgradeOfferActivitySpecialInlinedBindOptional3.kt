/*
 * Looks up the id in the activity on each call, returning null instead of throwing when no view
 * has it.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View

class ScrollableUpgradeOfferActivitySpecialInlinedBindOptional3(private val thisBindOptional: Activity, private val id: Int) : () -> View? {
    override fun invoke(): View? = thisBindOptional.findViewById(id) as? View
}
