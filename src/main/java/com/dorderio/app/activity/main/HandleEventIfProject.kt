/*
 * Deferred handler that processes the event only when the activity has a project; otherwise it
 * calls showProjectRequired.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import com.dorderio.app.utilities.showProjectRequired

internal class HandleEventIfProject(private val activity: DesignEditorActivity, private val event: Event) : () -> Unit {
    override fun invoke() {
        if (activity.project != null)
            activity.processEvent(event)
        else
            activity.showProjectRequired()
    }
}
