/*
 * Looks up the captured id in the activity on every invocation; null if missing.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

private class OptionalViewLookup4(private val activity: Activity, private val id: Int) : (() -> View?) {
    override fun invoke() = activity.findViewById<View?>(id)
}
