/*
 * Defers a view lookup by id until this object is invoked.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

internal class FindViewLambda2(private val thisBind: Activity, private val id: Int) : () -> View {
    /**
     * Throws NullPointerException when no view has the id.
     */
    override operator fun invoke(): View = thisBind.findViewById<View>(id)!!
}
