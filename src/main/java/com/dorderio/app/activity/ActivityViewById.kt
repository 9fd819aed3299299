/*
 * Wraps a by-id view lookup on an activity as a function that searches again on each call and
 * throws if no view matches.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.view.View

class ActivityViewById(
    private val activity: Activity,
    private val id: Int
) : () -> View {

    override fun invoke(): View = activity.findViewById<View>(id)!!

}
