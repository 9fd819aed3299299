/*
 * After the refetch, sets designRemoved again and closes the editor as going back, passing a
 * reason string.
 */
package com.dorderio.app.activity.main

internal class RefetchProjectAfterDesignRemoved(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        activity.designRemoved = true
        activity.closeEditor(goingBack = true, reason = "after project.design.removed and refetching project")
    }
}
