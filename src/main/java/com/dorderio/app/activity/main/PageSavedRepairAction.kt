/*
 * After a save, reports edits to the activity and hides save progress unless the activity was
 * launched for print repair.
 */
package com.dorderio.app.activity.main

internal class PageSavedRepairAction(private val wasEdited: Boolean, private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        if (wasEdited)
            activity.onDesignEdited()

        if (!activity.intent.getBooleanExtra("argPrintRepairProject", false))
            activity.hideSaveProgress()
    }
}
