/*
 * Finds the view with the given id on every call; a missing view throws.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class ExportActivityBind2(private val activity: Activity, private val id: Int) : () -> View {

    override fun invoke(): View = activity.findViewById<View>(id)!!
}
