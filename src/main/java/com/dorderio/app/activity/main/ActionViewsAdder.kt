/*
 * Adds every queued view to the laid-out container, then clears the queue so a later call adds
 * nothing again.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.view.ViewGroup

class ActionViewsAdder(private val actionViewsToAddAfterLayout: MutableList<View>) : (ViewGroup) -> Unit {

    override fun invoke(onLaidOut: ViewGroup) {
        for (v in actionViewsToAddAfterLayout)
            onLaidOut.addView(v)

        actionViewsToAddAfterLayout.clear()
    }
}
