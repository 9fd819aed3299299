package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

/**
 * Looks up the view with the given [id] in [activity] each time it is invoked.
 */
class LoginPasswordFieldLookup(
        private val activity: Activity,
        private val id: Int
) : () -> View {

    /**
     * If the id is absent, the non-null return type makes this throw.
     */
    override fun invoke(): View = activity.findViewById<View>(id)!!

}
