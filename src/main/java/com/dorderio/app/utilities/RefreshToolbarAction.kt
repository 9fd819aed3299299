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

/** Loads the screen on top again from the network (an activity with its own refresh answers that instead). */
fun ToolbarActivity.refresh() {
    (currentScreen() as? com.dorderio.core.fragment.RecyclerScreenFragment<*>)?.refresh()
}
