/*
 * Dialog click handler that records acceptance in a shared flag and then restarts the import for
 * the same project.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import kotlin.jvm.internal.Ref

class ProceedClickListener(
    private val accepted: Ref.BooleanRef,
    private val activity: ToolbarActivity,
    private val project: Project,
    private val withProgressShown: Boolean,
    private val skipImportConfirmation: Boolean
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        accepted.element = true
        // The fourth argument is fixed to true; ImportPdfActivityAction fills that position from
        // skipConnectionChecks.
        activity.startImport(project, withProgressShown, skipImportConfirmation, true)
    }
}
