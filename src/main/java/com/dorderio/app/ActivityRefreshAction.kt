/*
 * Callable that refreshes the given conversion activity's state each time it's invoked.
 */
package com.dorderio.app

internal class ActivityRefreshAction(private val fileActivity: FileConversionActivity) : () -> Unit {
    override fun invoke() {
        fileActivity.refreshState()
    }
}
