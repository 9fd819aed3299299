/*
 * Completion callback for a cell edit. It takes down the progress UI and then either opens the
 * editor at the returned part or reports why no part came back. It shares heavyProcessing with
 * CellEditPressCallListener, whose dismiss listener cancels the work.
 */
package com.dorderio.app.activity.main

import android.view.View

import com.dorderio.app.model.ProjectItem
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.showError
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

import java.io.IOException

import kotlin.jvm.internal.Ref

class CellEditPressPartListener(
    private val heavyProcessing: Ref.BooleanRef,
    private val projects: Projects,
    private val project: ProjectItem
) : (VideoPart?, Throwable?) -> Unit {
    override fun invoke(part: VideoPart?, e: Throwable?) {
        if (heavyProcessing.element) {
            // The listener is removed before hiding, so this dismissal does not trigger
            // cancelCallOnDismiss.
            projects.progressDialog?.setOnDismissListener(null)
            projects.hideProgressDialog()
        }
        projects.setProgressVisibility(View.GONE)

        if (part != null) {
            // With no local file, nothing is opened and no message is shown.
            if (projects.getLocalFile(project) != null)
                projects.openEditor(project as VideoProject) {
                    // indexOf gives -1 if the part is not in project.parts.
                    it.putExtra("argPart", project.parts.indexOf(part))
                }
        } else if (e is IOException) {
            projects.toast(R.string.the_selected_file_seems_to_be_missing)
        } else if (e != null) {
            projects.activity?.showError()
        } else {
            projects.toast(R.string.request_cancelled)
        }
    }
}
