package com.pspdfkit.internal.ui.dialog.signatures

/**
 * Action that's notified, when the back operation is called for the dialog.
 */
internal class DialogBackAction(private val dialogLayout: ElectronicSignatureDialogLayout) : () -> Unit {
    /**
     * Behaves the same as TitleBarBackAction, since both call onBack.
     */
    override fun invoke() {
        dialogLayout.onBack()
    }
}
