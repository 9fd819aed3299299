package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.configuration.signatures.SignatureCreationMode

/**
 * Implementation of [SignatureModeSelectionView]'s action that is triggered when new signature mode is selected.
 */
internal class ModeSelectionAction(
    private val drawLayout: DrawElectronicSignatureLayout,
    private val imageLayout: ImageElectronicSignatureLayout,
    private val typingLayout: TypingElectronicSignatureLayout,
    private val dialogLayout: ElectronicSignatureDialogLayout,
) : Function1<SignatureCreationMode, Unit> {

    /**
     * This when covers every SignatureCreationMode, so a new mode value must be mapped here before
     * it compiles.
     */
    override fun invoke(mode: SignatureCreationMode) {
        // When new signature mode is selected, we're changing the currently used layout.
        val layout: ElectronicSignatureLayout = when (mode) {
            SignatureCreationMode.DRAW -> drawLayout
            SignatureCreationMode.IMAGE -> imageLayout
            SignatureCreationMode.TYPE -> typingLayout
        }

        // Only the typing layout is reported as an active tab.
        if (layout is TypingElectronicSignatureLayout) {
            dialogLayout.notifySignatureTabActive(layout, true)
        } else {
            // Selecting draw or image always reports the typing tab inactive, even if it was not
            // active before.
            dialogLayout.notifySignatureTabActive(typingLayout, false)
        }

        // The chosen layout is recorded, made current, and given dialogLayout as its listener, in
        // that order.
        dialogLayout.electronicSignatureLayouts.add(layout)
        dialogLayout.currentLayout = layout
        layout.setListener(dialogLayout)
    }
}
