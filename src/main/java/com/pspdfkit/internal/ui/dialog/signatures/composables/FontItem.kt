/*
 * Draws one selectable row in a signature font list: a radio button that reports clicks through
 * onFontSelected, then a one-line preview of the text in the given style. The preview's font size
 * is local state that starts at minFontSize. Each layout pass moves it by 1 sp relative to the
 * display width. Every change causes a recomposition and a new layout, so the size keeps stepping
 * until the width matches or a bound stops it.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.pspdfkit.R

@Composable
internal fun FontItem(
    text: String,
    isFontSelected: Boolean,
    onFontSelected: () -> Unit,
    fontStyle: TextStyle,
    maxFontSize: TextUnit,
    minFontSize: TextUnit,
) {
    // remember keeps the adjusted size across recompositions, so each layout continues from the
    // last step instead of restarting at minFontSize.
    var textFontSize by remember { mutableStateOf(minFontSize) }
    // The context is captured here because the onTextLayout callback is not composable and cannot
    // read LocalContext itself.
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(id = R.dimen.pspdf__signatures_font_item_height))
            .padding(
                start = dimensionResource(id = R.dimen.pspdf__signatures_font_item_padding),
                end = dimensionResource(id = R.dimen.pspdf__signatures_font_item_padding)
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {

        RadioButton(
            selected = isFontSelected,
            onClick = onFontSelected,
            colors = RadioButtonDefaults.colors(selectedColor = colorResource(id = R.color.pspdf__color)),
        )

        Text(
            text = text,
            modifier = Modifier.padding(start = dimensionResource(id = R.dimen.pspdf__signatures_font_item_text_padding)),
            maxLines = 1,
            style = fontStyle.copy(fontSize = textFontSize),
            onTextLayout = {
                // Shrink the font while the text is wider than the screen, grow it while narrower,
                // staying within the given size bounds.
                val width = context.resources.displayMetrics.widthPixels
                if (it.size.width > width) {
                    // For example, with bounds of 12 to 24 sp, a too-wide preview at 20 sp drops
                    // to 19, 18 and so on until it fits or reaches 12.
                    if (textFontSize > minFontSize) {
                        textFontSize = (textFontSize.value - 1f).sp
                    }
                } else if (it.size.width < width) {
                    // The upper bound is checked before the step, so a 1 sp step is taken only
                    // while the size is still below maxFontSize.
                    if (textFontSize < maxFontSize) textFontSize = (textFontSize.value + 1f).sp
                }
            }
        )
    }
}
