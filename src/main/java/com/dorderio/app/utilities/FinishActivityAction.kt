/*
 * Callback with no arguments that finishes the given toolbar activity.
 */
package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity

private class FinishActivityAction(private val activity: ToolbarActivity) : () -> Unit {
    override fun invoke() = activity.finish()
}
