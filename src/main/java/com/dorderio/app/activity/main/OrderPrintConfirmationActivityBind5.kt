/*
 * Looks up the view with the given id in the activity each time it is invoked, without caching it.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0

class OrderPrintConfirmationActivityBind5(private val activity: Activity, private val id: Int) : Function0<View> {
    override fun invoke(): View {
        // The `!!` throws NullPointerException if no view has this id, for example before the
        // layout is set.
        return activity.findViewById<View>(id)!!
    }
}
