/*
 * Resolves a view by id from the activity each time it is invoked.
 */
package com.dorderio.core.activity

import android.app.Activity
import android.view.View

private class ToolbarActivityBindView(
    private val activity: Activity,
    private val id: Int
) : () -> View {
    override fun invoke() = activity.findViewById<View>(id)
}
