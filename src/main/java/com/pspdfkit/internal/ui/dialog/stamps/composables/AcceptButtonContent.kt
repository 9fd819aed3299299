/*
 * Renders the stamp picker's accept button in the styling object's colors; on tap it passes the
 * item held in the shared picker state to the accept callback.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.annotations.stamps.StampPickerItem

/**
 * The animated stamp accept button. Shows the accept icon and passes the current picker item on click.
 */
@Composable
internal fun AnimatedVisibilityScope.AcceptButtonContent(
    styling: StampPickerStyling,
    pickerItemState: MutableState<StampPickerItem?>,
    onStampAccepted: (StampPickerItem?) -> Unit
) {
    // The state is read inside the click lambda, so the callback gets the item that is current at
    // tap time, which may be null.
    FloatingActionButton(
        onClick = { onStampAccepted(pickerItemState.value) },
        backgroundColor = Color(styling.customStampAcceptIconBackgroundColor)
    ) {
        // With no accept icon set, the button shows no icon.
        styling.customStampAcceptIcon
            ?.toBitmap()
            ?.asImageBitmap()
            ?.let {
                Icon(bitmap = it, contentDescription = "", tint = Color(styling.customStampAcceptIconColor))
            }
    }
}
