/*
 * Resolves the stored id to a view of the activity afresh on every call, so nothing is kept
 * between calls.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0

class OrderPrintConfirmationActivityBind7(private val activity: Activity, private val id: Int) : Function0<View> {
    override fun invoke(): View {
        // An id absent from the inflated layout makes `!!` throw NullPointerException.
        return activity.findViewById<View>(id)!!
    }
}
