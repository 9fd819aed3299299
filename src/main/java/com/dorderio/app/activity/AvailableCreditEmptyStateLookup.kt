package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

// Looks up the view with the given id in the activity when invoked.
class AvailableCreditEmptyStateLookup(private val activity: Activity, private val id: Int) : Lambda<View>(0), Function0<View> {
    override fun invoke(): View {
        // findViewById gives null for an absent id, and this non-null type then throws here.
        val view: View = activity.findViewById<View>(id)!!
        return view
    }
}
