package com.dorderio.app.activity

import android.app.Activity
import android.view.View
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

// Looks up the view with the given id in the activity when invoked.
class AvailableCreditPlaceholderLookup(private val activity: Activity, private val id: Int) : Lambda<View>(0), Function0<View> {
    /**
     * Searches afresh on every call; invoke only once the activity's content view is set.
     */
    override fun invoke(): View {
        val view: View = activity.findViewById<View>(id)!!
        return view
    }
}
