/*
 * Refreshes the activity's current fragment, or does nothing without one.
 */
package com.dorderio.app.activity.main

class RefreshFragmentAction(
    private val activity: DesignEditorActivity
) : () -> Unit {
    override fun invoke() {
        activity.currentFragment?.refresh()
    }
}
