/*
 * Returns the view with the stored id from the activity, searching again on every invocation.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0

class OrderPrintConfirmationActivityBind9(private val activity: Activity, private val id: Int) : Function0<View> {
    override fun invoke(): View {
        // If the lookup finds nothing, `!!` raises NullPointerException rather than returning
        // null.
        return activity.findViewById<View>(id)!!
    }
}
