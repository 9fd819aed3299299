/*
 * Dialog click handler that records acceptance in a shared flag and then restarts the import for
 * the same project.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import kotlin.jvm.internal.Ref

class AcceptImportListener(
    private val accepted: Ref.BooleanRef,
    private val activity: ToolbarActivity,
    private val project: Project,
    private val withProgressShown: Boolean,
    private val skipConnectionChecks: Boolean
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        // Set before the import starts, so any code holding the same ref sees acceptance even if
        // the dialog is dismissed afterwards.
        accepted.element = true
        // The third argument is fixed to true; ImportPdfActivityAction fills that position from
        // skipImportConfirmation.
        activity.startImport(project, withProgressShown, true, skipConnectionChecks)
    }
}
