/*
 * Reports any error it receives through the activity, under the editor_error key.
 */
package com.dorderio.app.activity.main

internal class HistoryCompareErrorHandler(private val activity: DesignEditorActivity) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        activity.logAndReportAnyError("editor_error", t, null)
    }
}
