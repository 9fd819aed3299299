/*
 * Resolves a view by id in the given activity on each call, throwing if none is found.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class SpecialBindView10(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View =
        activity.findViewById<View>(id)!!
}
