/*
 * The same lookup with an explicit View type argument, so every call searches the activity again.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.view.View

class BindViewLambda10(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)
}
