package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent

/**
 * Handler for events occurring in the composables.
 */
internal class SignatureEventHandler(private val dialogLayout: ElectronicSignatureDialogLayout) : Function1<SignatureEvent, Unit> {
    /**
     * A picked signature is dropped when layoutListener is null. The other events only update
     * dialogLayout state.
     */
    override fun invoke(event: SignatureEvent) {
        when (event) {
            // Changes the checked items list.
            is SignatureEvent.OnCheckedItemsChanged -> dialogLayout.checkedSignatureList = event.signatures
            // Checked items have been cleared, reset the clear request.
            SignatureEvent.OnCheckedItemsCleared -> dialogLayout.shouldClearCheckedItems = false
            is SignatureEvent.OnSignaturePicked -> {
                // New signature has been picked, notify the listener.
                dialogLayout.layoutListener?.onSignaturePicked(event.signature)
            }
        }
    }
}
