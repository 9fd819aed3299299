/*
 * Clears the stale cart only when the activity has no pending actions, with ClearCartAndSave as
 * the follow-up; otherwise it does nothing.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

internal class ClearCartIfEmpty(
    private val activity: DesignEditorActivity,
    private val event: Event
) : () -> Unit {
    override fun invoke() {
        if (activity.pendingActions.isEmpty())
            activity.clearStaleCart(ClearCartAndSave(event, activity))
    }
}
