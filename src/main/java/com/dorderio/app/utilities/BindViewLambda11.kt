/*
 * This matches BindViewLambda10, and every invoke call repeats the findViewById lookup on the
 * activity.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.view.View

class BindViewLambda11(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById<View>(id)
}
