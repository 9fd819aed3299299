/*
 * Finds the view with the given id on every call, returning null when no view matches.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class ExportActivityBindOptional1(private val activity: Activity, private val id: Int) : () -> View? {

    override fun invoke() = activity.findViewById<View?>(id)
}
