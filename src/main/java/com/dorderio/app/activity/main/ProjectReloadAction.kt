package com.dorderio.app.activity.main

/**
 * Runs a while after the editor page saved the design: reads the design again so the app holds the
 * data the editor wrote (animations among it), then hides the progress shown while [waitingForId].
 */
internal class ProjectReloadAction(
    private val activity: DesignEditorActivity,
    private val waitingForId: Boolean
) : () -> Unit {
    override fun invoke() {
        if (activity.isFinishing) return
        activity.refetchProject(true) {
            if (waitingForId) activity.hideProgress()
        }
    }
}
