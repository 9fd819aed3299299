/*
 * Renders the signature dialog's title bar as a composable, reading its state from the shared
 * ElectronicSignatureDialogLayout during composition. The title switches between the add-signature
 * and signatures strings based on isAddNewSignatureOpened. The icon and the shouldEndActivity flag
 * both follow shouldShowCloseButton. Colors and text size come from ModalDialogStyle, and the text
 * size is converted from pixels to sp using the stored Context. Back presses go through
 * TitleBarBackAction to the layout's onBack.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R as PR
import com.pspdfkit.internal.ui.dialog.signatures.composables.DialogTitleBar
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * Renders the [DialogTitleBar] of the signature dialog.
 */
internal class TitleBarContent(
    private val dialogLayout: ElectronicSignatureDialogLayout,
    private val dialogCornerRadius: Dp,
    private val dialogStyle: ModalDialogStyle,
    private val context: Context,
    private val padding: Dp,
) {

    /**
     * Declared as an operator, so a caller can render it with call syntax, such as
     * titleBarContent(scope).
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // Title text changes based on the mode we're in.
        val title = stringResource(
            id = if (dialogLayout.isAddNewSignatureOpened.value) PR.string.pspdf__add_signature else PR.string.pspdf__signatures,
        )

        // Only the top two corners take the dialog corner radius, so the bar lines up with the
        // dialog's top edge. The icon gets at least a 48dp touch area, plus the same padding used
        // for the text.
        DialogTitleBar(
            text = title,
            textStyle = TextStyle(
                color = Color(dialogStyle.titleTextColor),
                fontSize = ViewUtils.pxToSp(dialogStyle.titleTextSize, context).sp,
            ),
            paddingValues = Modifier.padding(start = padding, end = padding),
            backgroundModifier = Modifier
                .fillMaxWidth()
                .clip(
                    RoundedCornerShape(
                        topStart = dialogCornerRadius,
                        topEnd = dialogCornerRadius,
                    ),
                )
                .background(Color(dialogStyle.titleColor)),
            iconResource = if (dialogLayout.shouldShowCloseButton) {
                // The close icon is shown when shouldShowCloseButton is true, and
                // shouldEndActivity is then false.
                PR.drawable.pspdf__ic_close
            } else {
                // The back arrow is shown otherwise, paired with shouldEndActivity set to true.
                PR.drawable.pspdf__ic_arrow_back
            },
            iconColor = Color(dialogStyle.titleIconsColor),
            iconModifier = Modifier
                .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                .padding(padding),
            shouldEndActivity = !dialogLayout.shouldShowCloseButton,
            backLambda = TitleBarBackAction(dialogLayout),
        )
    }
}
