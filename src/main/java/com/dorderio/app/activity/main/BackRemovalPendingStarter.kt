/*
 * Deferred action that starts background removal for one stored element id when invoked.
 */
package com.dorderio.app.activity.main

private class BackRemovalPendingStarter(
    private val activity: DesignEditorActivity,
    private val id: String
) : () -> Unit {
    override fun invoke() {
        activity.startBackRemoval(id)
    }
}
