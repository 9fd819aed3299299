/*
 * Each invocation looks up the stored id in the activity again; the result is never cached.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.view.View

class BindViewLambda(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View = activity.findViewById(id)
}
