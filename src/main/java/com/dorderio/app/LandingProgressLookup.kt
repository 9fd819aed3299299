/*
 * Wraps a view lookup by id in a function object that runs on each call.
 */
package com.dorderio.app

import android.app.Activity
import android.view.View

class LandingProgressLookup(
    private val activity: Activity,
    private val id: Int,
) : () -> View {
    /**
     * The lookup is not cached, and a missing id throws.
     */
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
