/*
 * Runs after a page save. It reports edits to the activity, then runs any queued actionOnSave,
 * passing its value as the page index, but only if a project is present. For print-repair launches
 * the queued action is gated on finishPrintRepair; otherwise it is gated on hideSaveProgress. In
 * either case a missing project hides progress and shows a contact-support toast.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.dorderio.core.base.getString
import com.dorderio.core.base.getStringFormat
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

internal class PageSavedAction(
    private val wasEdited: Boolean,
    private val activity: DesignEditorActivity,
    private val project: Project?
) : () -> Unit {
    override fun invoke() {
        if (wasEdited)
            activity.onDesignEdited()

        if (activity.intent.getBooleanExtra("argPrintRepairProject", false)) {
            if (activity.finishPrintRepair()) {
                activity.actionOnSave?.let { pageIndex ->
                    project?.let {
                        activity.performActionOnSave(pageIndex, true)
                    } ?: run {
                        activity.hideSaveProgress()
                        activity.toast(getStringFormat(R.string.something_went_wrong_please_contact_s, R.string.support_at_app_com.getString()))
                    }
                }
            }
        } else {
            // In the normal path, the queued action runs only when hideSaveProgress returns true.
            if (activity.hideSaveProgress()) {
                activity.actionOnSave?.let { pageIndex ->
                    project?.let {
                        activity.performActionOnSave(pageIndex, true)
                    } ?: run {
                        activity.hideSaveProgress()
                        activity.toast(getStringFormat(R.string.something_went_wrong_please_contact_s, R.string.support_at_app_com.getString()))
                    }
                }
            }
        }

        // The queued action is cleared on every path, including when the gating call returned
        // false and the action was skipped.
        activity.actionOnSave = null
    }
}
