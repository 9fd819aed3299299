package com.pspdfkit.internal.ui.dialog.signatures

/**
 * Implementation of the [DialogTitleBar] back action. It just delegates to the dialog layout's onBack method.
 */
internal class TitleBarBackAction(private val dialogLayout: ElectronicSignatureDialogLayout) : () -> Unit {
    /**
     * Behaves the same as DialogBackAction, since both call onBack.
     */
    override fun invoke() {
        dialogLayout.onBack()
    }
}
