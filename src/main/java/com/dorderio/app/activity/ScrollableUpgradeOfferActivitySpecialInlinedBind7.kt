/*
 * Each invocation searches the activity for the id and throws NullPointerException if no view
 * matches.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View

class ScrollableUpgradeOfferActivitySpecialInlinedBind7(private val thisBind: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = thisBind.findViewById<View>(id)!!
}
