/*
 * Forwards any throwable to the activity's error logging and reporting, tagged editor_error.
 */
package com.dorderio.app.activity.main

private class BackRemovalErrorHandler(private val activity: DesignEditorActivity) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        activity.logAndReportAnyError("editor_error", t, null)
    }
}
