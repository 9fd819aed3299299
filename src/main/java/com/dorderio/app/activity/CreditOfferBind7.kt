/*
 * Each call looks up view id in activity afresh; a missing view throws NullPointerException.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View

class CreditOfferBind7(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
