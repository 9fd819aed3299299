/*
 * Sets the secondary tools container's height to the layout's measured height and asks for a
 * relayout; nothing happens when the container or its layout params are null.
 */
package com.dorderio.app.activity.main

import androidx.coordinatorlayout.widget.CoordinatorLayout

class LayoutHeightAdjuster(
    private val activity: EdgelessEditorActivity,
    private val keepSecondaryToolsOpen: Boolean,
    private val fullScreenPullOutPickerShown: Boolean
) {
    fun adjustToolsHeight(layout: CoordinatorLayout) {
        activity.secondaryToolsContainer()?.layoutParams?.height = layout.measuredHeight
        activity.secondaryToolsContainer()?.requestLayout()
    }
}
