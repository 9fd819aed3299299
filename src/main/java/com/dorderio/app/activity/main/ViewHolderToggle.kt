/*
 * Flips the version flag for a position, redraws that row, then notifies the activity of the
 * toggle.
 */
package com.dorderio.app.activity.main

internal class ViewHolderToggle(private val activity: ProjectScheduleComparisonActivity) : (Int) -> Unit {
    override fun invoke(position: Int) {
        activity.useNewVersion[position] = !activity.useNewVersion[position]
        activity.refreshItem(position)
        activity.onVersionToggled()
    }
}
