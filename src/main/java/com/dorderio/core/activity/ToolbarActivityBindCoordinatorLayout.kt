/*
 * Finds a view by id in the activity and yields it only when it is a CoordinatorLayout, otherwise
 * null.
 */
package com.dorderio.core.activity

import android.app.Activity
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

private class ToolbarActivityBindCoordinatorLayout(
    private val activity: Activity,
    private val id: Int
) : () -> View? {
    override fun invoke() = activity.findViewById<View>(id) as? CoordinatorLayout
}
