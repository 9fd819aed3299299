/*
 * Looks up a view by id in the activity and returns it only when it is a CollapsingToolbarLayout,
 * otherwise null.
 */
package com.dorderio.core.activity

import android.app.Activity
import android.view.View
import com.google.android.material.appbar.CollapsingToolbarLayout

private class ToolbarActivityBindCollapsingToolbarLayout(
    private val activity: Activity,
    private val id: Int
) : () -> View? {
    override fun invoke() = activity.findViewById<View>(id) as? CollapsingToolbarLayout
}
