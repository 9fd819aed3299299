package com.pspdfkit.internal.ui.dialog.signatures

import androidx.compose.runtime.MutableState
import ub.a_2

internal class SignatureChipSelectedProvider(private val layout: ImageElectronicSignatureLayout) : a_2<MutableState<Boolean>> {
    /**
     * Reads the layout's property on each call instead of caching it.
     */
    override fun invoke(): MutableState<Boolean> = layout.isSignatureChipSelected
}
