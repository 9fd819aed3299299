/*
 * Deferred lookup of the activity's view with the captured id, giving null unless it is a
 * TextView.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import android.widget.TextView

private class OptionalTextViewLookup(private val activity: Activity, private val id: Int) : (() -> View?) {
    override fun invoke() = activity.findViewById<View?>(id) as? TextView
}
