/*
 * Acts only while the activity is still on printPage: it reloads the editor if a project is
 * loaded, or shows an error otherwise.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.showError

class PrintPageAction(
    private val activity: DesignEditorActivity,
    private val printPage: Int?
) : () -> Unit {
    override fun invoke() {
        if (activity.project != null && activity.currentPage == printPage)
            DesignEditorActivity.reload(activity)
        else if (activity.currentPage == printPage)
            activity.showError()
    }
}
