package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity

/**
 * Wraps activity.refresh() as a no-argument callback.
 */
class RefreshToolbarAction(private val activity: ToolbarActivity) : () -> Unit {
    override fun invoke() {
        activity.refresh()
    }
}
