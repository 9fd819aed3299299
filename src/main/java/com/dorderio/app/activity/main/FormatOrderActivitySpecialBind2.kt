/*
 * Looks up a view by id in the activity on every call.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class FormatOrderActivitySpecialBind2(
    private val activity: Activity,
    private val id: Int
) : (() -> View) {
    /**
     * The !! throws NullPointerException when no view has this id.
     */
    override fun invoke() = activity.findViewById<View>(id)!!
}
