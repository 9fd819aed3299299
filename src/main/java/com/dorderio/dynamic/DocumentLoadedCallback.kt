/*
 * Invoked with a coordinator and a success flag, this decides whether the coordinator applies just
 * the security action or full restrictions to the captured document.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.Project
import com.dorderio.app.model.SecurityAction
import com.pspdfkit.document.PdfDocument

internal class DocumentLoadedCallback(
    private val document: PdfDocument,
    private val lockedAndCanBeUnlocked: Boolean,
    private val securityAction: SecurityAction?,
    private val annotationsLocked: Boolean
): (PspdfCoordinator, Boolean) -> Unit {
    override fun invoke(coordinator: PspdfCoordinator, success: Boolean) {
        // On failure the document is set up first; the view state read next may be null when there
        // is no view model holder or view model.
        if (!success) {
            coordinator.setupDocument(document)

            val viewState = coordinator.viewModelHolder?.viewModel?.viewState?.value

            // The action alone is applied when unlocking isn't possible and there is an action, no
            // view state, or a locked view state; otherwise restrictions are applied with action
            // mode always set.
            if (!lockedAndCanBeUnlocked && (securityAction != null || viewState == null || viewState.locked)) {
                securityAction?.let(coordinator::applySecurityAction)
            } else {
                coordinator.applyRestrictions(
                    securityAction = securityAction,
                    lockedAndCanBeUnlocked = lockedAndCanBeUnlocked,
                    annotationsLocked = annotationsLocked,
                    alwaysSetActionMode = true
                )
            }
        } else if (securityAction != null) {
            // With an action, the project is marked unlocked before that action is applied.
            Project.onUnlocked(coordinator.activity, coordinator.project)

            coordinator.applySecurityAction(securityAction)
        } else {
            // Success without an action clears any security action.
            coordinator.applyRestrictions(
                removeSecurityAction = true
            )
        }
    }
}
