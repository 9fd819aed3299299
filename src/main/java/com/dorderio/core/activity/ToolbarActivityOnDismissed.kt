/*
 * Asks the activity's snackbar parent view, when there is one, to apply window insets again.
 */
package com.dorderio.core.activity

private class ToolbarActivityOnDismissed(private val activity: ToolbarActivity) : () -> Unit {
    override fun invoke() {
        activity.snackbarParentView()?.requestApplyInsets()
    }
}
