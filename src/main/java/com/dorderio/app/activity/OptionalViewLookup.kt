/*
 * A function object that finds a view by id in the given activity, returning null when no such
 * view exists.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View

private class OptionalViewLookup(
    private val activity: Activity,
    private val id: Int
) : () -> View? {
    override fun invoke() = activity.findViewById<View?>(id)
}
