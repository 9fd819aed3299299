/*
 * Each call finds the activity's view with this id, throwing when none matches.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View

class CreditPacksActivityBindView2(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
