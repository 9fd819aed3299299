/*
 * Wraps the layout's show-add-signature-container call as a plain click callback.
 */
package com.pspdfkit.internal.ui.dialog.signatures

internal class ShowAddSignatureAction(private val layout: ElectronicSignatureDialogLayout) : () -> Unit {
    override fun invoke() {
        layout.showAddNewSignatureContainer()
    }
}
