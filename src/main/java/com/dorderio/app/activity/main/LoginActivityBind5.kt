package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Lambda

// Finds the view with the given id in the activity each time it is invoked.
class LoginActivityBind5(private val activity: Activity, private val id: Int) : Lambda<View>(0), () -> View {
    override fun invoke(): View {
        // The non-null View type makes this throw if the id is missing from the current layout.
        val view: View = this.activity.findViewById<View>(this.id)!!
        return view
    }
}
