/*
 * Exposes the layout's signature-chip selection flag as a no-argument function, returning its
 * isSignatureChipSelected state each time it is invoked.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

internal class SignatureChipSelectedProvider(private val layout: ImageElectronicSignatureLayout) : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> = layout.isSignatureChipSelected
}
