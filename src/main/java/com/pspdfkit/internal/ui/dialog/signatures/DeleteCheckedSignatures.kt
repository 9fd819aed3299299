package com.pspdfkit.internal.ui.dialog.signatures

/**
 * Implementation of the action that is performed, when the user tries to delete checked signatures.
 */
internal class DeleteCheckedSignatures(private val dialogLayout: ElectronicSignatureDialogLayout) : Function0<Unit> {

    override fun invoke() {
        // Does nothing without a listener or checked items. The listener receives a copy, not the
        // live checkedSignatureList.
        if (dialogLayout.layoutListener != null && dialogLayout.checkedSignatureList.isNotEmpty()) {
            // We delete signatures that are currently checked in the list.
            dialogLayout.layoutListener!!.onSignaturesDeleted(ArrayList(dialogLayout.checkedSignatureList))

            // Refresh the displayed signature list.
            dialogLayout.updateSignatureList()
        }
    }
}
