/*
 * Shows a save-signature chip inside Compose by wrapping an Android view, animating it in and out
 * with the visibility flag; the chip keeps its own selected state and reports each toggle to the
 * caller.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.SaveSignatureChip

@Composable
internal fun SaveSignature(
    isSaveChipVisible: Boolean,
    isSaveChipSelected: Boolean,
    onSignatureSaveStateChange: (Boolean) -> Unit,
    modifier: Modifier
) {
    AnimatedVisibility(visible = isSaveChipVisible, modifier = modifier) {
        Box {
            // The factory runs only when the view is created, so isSaveChipSelected sets the
            // initial state and later changes to it don't reach the chip.
            AndroidView(factory = { context ->
                SaveSignatureChip(context).apply {
                    setText(context.getString(R.string.pspdf__electronic_signature_save_signature))
                    isSelected = isSaveChipSelected
                    setOnClickListener {
                        // Flip first so the callback gets the new value: an unselected chip
                        // reports true.
                        isSelected = !isSelected
                        onSignatureSaveStateChange(isSelected)
                    }
                }
            })
        }
    }
}
