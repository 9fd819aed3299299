/*
 * Draws one row of a lazy font list, previewing the shared display text in that row's font and
 * marking the row whose font equals the shared selection; clicks go through FontListItemClick.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.annotation.ColorInt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import androidx.core.graphics.ColorUtils
import com.pspdfkit.ui.fonts.Font

/**
 * Indexes into items directly, so each index the list passes must be within its bounds.
 */
internal class FontListItemContent(
    private val items: List<Font>,
    private val textToDisplay: MutableState<String>,
    @param:ColorInt
    private val fontColor: Int,
    @param:ColorInt
    private val backgroundColor: Int,
    private val selectedFontDelegate: MutableState<Font?>,
    private val onFontSelected: (Font) -> Unit
) : (@Composable LazyItemScope.(Int) -> Unit) {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Unselected rows blend 30% of fontColor over backgroundColor to dim the preview; a font
        // without a default typeface leaves fontFamily null, so the default family applies.
        FontItem(
            text = textToDisplay.value,
            isSelected = selectedFontDelegate.value == items[index],
            onItemClicked = FontListItemClick(items[index], onFontSelected, selectedFontDelegate),
            textStyle = TextStyle(
                color = Color(
                    if (selectedFontDelegate.value == items[index]) fontColor else ColorUtils.blendARGB(
                        backgroundColor, fontColor, 0.3f
                    )
                ),
                fontFamily = items[index].defaultTypeface?.let { FontFamily(it) }
            ),
            itemHeight = 30.sp,
            padding = 12.sp
        )
        // A divider follows every row, the last included.
        Divider()
    }

}
