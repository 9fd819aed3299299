/*
 * Maps a chosen index from a viewer's edit menu to an action on the pager's PDF coordinator:
 * locking or annotating, opening the PDF tools, or toggling redaction. invoke only forwards to
 * onOptionSelected, and a null index or any unmatched index does nothing.
 */
package com.dorderio.dynamic

import com.dorderio.app.EventParams
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.showPdfTools
import com.dorderio.core.base.Pager

class EditOptionCallback(
    private val offerAnnotationOption: Boolean,
    private val pager: Pager,
    private val project: Project,
    private val via: String,
    private val mayAddAnnotations: Boolean
): (Int?) -> Unit {
    override fun invoke(p: Int?) {
        onOptionSelected(p)
    }

    fun onOptionSelected(integer: Int?) {
        integer?.let {
            // Option positions shift when the annotation option is not offered
            val offset = if (offerAnnotationOption) 0 else 2
            // Branches are tested in order. With the annotation option offered, 3 locks, 1 opens
            // the tools, and 0 or 2 sets redaction. Without it, 1 locks, 0 opens the tools, and
            // only 2 reaches the last branch.
            when (it) {
                3 - offset -> {
                    (pager as? ViewModelHolder)?.viewModel?.handle(
                        ViewModelHolder.ViewActions.SetLocked(
                            true
                        )
                    ) ?: run {
                        val coordinator = PspdfDocument.coordinatorFor(pager)
                        coordinator?.startAnnotating()
                    }
                }
                1 - (if (offerAnnotationOption) 0 else 1) -> {
                    PspdfDocument.coordinatorFor(pager)?.let { coordinator ->
                        Analytics.track("Tapped PDF action", EventParams.of("option", "viewer_edit_everything"))
                        coordinator.endEditSession()
                        coordinator.activity?.let {
                            it.showPdfTools(
                                project = project,
                                via = via,
                                fromViewer = true
                            )
                        }
                    }
                }
                0, 2 -> {
                    PspdfDocument.coordinatorFor(pager)?.let { coordinator ->
                        if (mayAddAnnotations)
                            // Index 2 turns redaction on and 0 turns it off. Without annotation
                            // rights, restrictions are removed first and the callback applies the
                            // mode only on success.
                            coordinator.setRedactionMode(integer > 0)
                        else
                            coordinator.removeRestrictions(callback = RemoveRestrictionsCallback(integer > 0))
                    }
                }
            }
        }
    }
}
