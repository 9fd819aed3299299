package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

// Looks up the bound view in the activity when invoked
class EditProfileFirstNameLookup(val activity: Activity, val id: Int) : () -> View {
    /**
     * Not cached, so each call searches the current layout again.
     */
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
