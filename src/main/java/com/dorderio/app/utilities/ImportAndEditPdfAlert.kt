/*
 * Sets up the buttons of an alert about a PDF. One button adds the PDF as a new project. When an
 * imported project is given, a second button opens that project in the editor. Either button sets
 * reacted to true, so the caller can tell the alert was answered.
 */
package com.dorderio.app.utilities

import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.formattedString
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

internal class ImportAndEditPdfAlert(
    private val importedProject: Project?,
    private val reacted: Ref.BooleanRef,
    private val activity: ToolbarActivity,
    private val userPrefs: SharedPreferences,
    private val project: Project,
    private val via: String,
    private val finishOnEdit: Boolean
) : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(alertCompat: AlertBuilder<AlertDialog>) {
        // The label is the import-and-edit wording when there is no imported project, and add-new
        // otherwise.
        alertCompat.positiveButton(if (importedProject == null) getImportAndEditPdfWordingId() else R.string.add_new) {
            reacted.element = true
            addNewPdfProject(activity, userPrefs, project, via)
        }

        importedProject?.let { importedProject ->
            alertCompat.negativeButton(R.string.edit) {
                reacted.element = true
                toast(activity, formattedString(R.string.opening_pdf_project_named_s, importedProject.title))
                // If the editor won't open, finishOnEdit decides whether the activity finishes or
                // only its progress is hidden.
                RedirectTarget.OPEN_EDITOR.open(
                    activity,
                    importedProject.editorLink(),
                    project = importedProject,
                    onWontOpen = {
                        if (finishOnEdit) activity.finish() else activity.hideProgress()
                    }
                )
            }
        }
    }
}
