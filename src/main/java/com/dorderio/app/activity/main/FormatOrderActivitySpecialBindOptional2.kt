/*
 * Looks up a view by id on each call, keeping it only as a MaterialButtonToggleGroup.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.view.View
import com.google.android.material.button.MaterialButtonToggleGroup

class FormatOrderActivitySpecialBindOptional2(
    private val activity: Activity,
    private val id: Int
) : (() -> View?) {
    /**
     * A missing view or any other view type gives null.
     */
    override fun invoke(): View? = activity.findViewById<View>(id) as? MaterialButtonToggleGroup
}
