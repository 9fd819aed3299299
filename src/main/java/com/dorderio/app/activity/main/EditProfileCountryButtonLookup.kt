/*
 * Finds the view by id on each call; throws NullPointerException when absent.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class EditProfileCountryButtonLookup(
     val activity: Activity,
     val id: Int
) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
