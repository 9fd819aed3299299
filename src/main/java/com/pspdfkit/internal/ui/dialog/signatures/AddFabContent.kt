/*
 * Draws the add-signature floating button; because the class is a composable function type with an
 * AnimatedVisibilityScope receiver, it can be passed directly as animated content. Clicking runs a
 * ShowAddSignatureAction bound to the same layout.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignaturesFab

// Animated content showing the button that opens the add-signature container.
internal class AddFabContent(
    private val layout: ElectronicSignatureDialogLayout,
) : @Composable AnimatedVisibilityScope.() -> Unit {

    @Composable
    override fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope,
    ) {
        val fabBackground = colorResource(R.color.pspdf__color)
        // Only end and bottom padding are set, with no alignment, so placement depends on the
        // layout that hosts this content.
        val modifier = Modifier.padding(end = 16.dp, bottom = 16.dp)

        SignaturesFab(
            modifier = modifier,
            iconRes = R.drawable.pspdf__ic_add,
            iconTint = colorResource(R.color.pspdf__color_white),
            backgroundColor = fabBackground,
            size = 4.dp,
            onClick = ShowAddSignatureAction(layout = layout),
        )
    }
}
