/*
 * Looks up the view by id in the activity on each call; a missing view throws.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0

class OrderPrintAddressActivitySpecialBind10(private val activity: Activity, private val id: Int) : Function0<View> {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
