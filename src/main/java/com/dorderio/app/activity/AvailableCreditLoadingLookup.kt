package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

// Looks up the view with the given id in the activity when invoked.
class AvailableCreditLoadingLookup(private val activity: Activity, private val id: Int) : Lambda<View>(0), Function0<View> {
    override fun invoke(): View {
        // Assigning to non-null View throws if the id is absent from the current layout.
        val view: View = activity.findViewById<View>(id)!!
        return view
    }
}
