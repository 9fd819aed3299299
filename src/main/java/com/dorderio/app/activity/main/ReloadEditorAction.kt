/*
 * Wraps DesignEditorActivity.reload so it can be passed as a callback.
 */
package com.dorderio.app.activity.main

class ReloadEditorAction(
    private val activity: DesignEditorActivity
) : () -> Unit {
    override fun invoke() {
        DesignEditorActivity.reload(activity)
    }
}
