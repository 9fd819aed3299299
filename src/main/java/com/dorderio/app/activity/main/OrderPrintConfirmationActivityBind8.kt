/*
 * Gives callers a function that finds the activity's view by id when called, looking it up again
 * each time.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0

class OrderPrintConfirmationActivityBind8(private val activity: Activity, private val id: Int) : Function0<View> {
    override fun invoke(): View {
        // Calling this before the content view exists, or with a wrong id, throws
        // NullPointerException.
        return activity.findViewById<View>(id)!!
    }
}
