/*
 * Acts as a function that returns the activity's view for the stored id; the lookup is repeated on
 * every call.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0

class OrderPrintConfirmationActivityBind6(private val activity: Activity, private val id: Int) : Function0<View> {
    override fun invoke(): View {
        // A missing view, such as one whose id is not in the current layout, throws here instead
        // of returning null.
        return activity.findViewById<View>(id)!!
    }
}
