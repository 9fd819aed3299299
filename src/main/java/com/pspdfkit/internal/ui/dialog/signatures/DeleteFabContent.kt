/*
 * Draws the delete floating button as animated content, styled like the add button but with a
 * light red background and a delete icon. It is built with the BoxScope of its parent, which lets
 * it pin itself to that box's corner, and a click hands off to DeleteSignatureAction on the same
 * layout.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignaturesFab

// Animated content showing the delete button in the bottom end corner of the box.
internal class DeleteFabContent(
    private val scope: BoxScope,
    private val layout: ElectronicSignatureDialogLayout,
) : @Composable AnimatedVisibilityScope.() -> Unit {

    @Composable
    override fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope,
    ) {
        val fabBackground = colorResource(R.color.pspdf__color_red_light)
        // align is a BoxScope extension, so it is only reachable inside with(scope), using the box
        // passed in at construction.
        val modifier = with(scope) {
            Modifier
                .padding(end = 16.dp, bottom = 16.dp)
                .align(Alignment.BottomEnd)
        }

        // A new DeleteSignatureAction is built on each recomposition, wrapping the same layout.
        SignaturesFab(
            modifier = modifier,
            iconRes = R.drawable.pspdf__ic_delete,
            iconTint = colorResource(R.color.pspdf__color_white),
            backgroundColor = fabBackground,
            size = 4.dp,
            onClick = DeleteSignatureAction(layout = layout),
        )
    }
}
