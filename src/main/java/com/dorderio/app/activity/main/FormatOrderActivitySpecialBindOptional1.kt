/*
 * Finds a view by id in the activity on each call, or null if absent.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View

class FormatOrderActivitySpecialBindOptional1(
    private val activity: Activity,
    private val id: Int
) : (() -> View?) {
    override fun invoke(): View? = activity.findViewById(id)
}
