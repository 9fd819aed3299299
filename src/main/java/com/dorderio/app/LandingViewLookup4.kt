/*
 * Function object that looks up a view by id each time it is called.
 */
package com.dorderio.app

import android.app.Activity
import android.view.View

class LandingViewLookup4(
    private val activity: Activity,
    private val id: Int,
) : () -> View {
    /**
     * No view with this id throws a NullPointerException.
     */
    override fun invoke(): View = activity.findViewById<View>(id)!!
}
