package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

/**
 * Vertical offset for a list item, read from the current vertical translation state.
 */
internal class VerticalTranslationOffset(private val verticalTranslation: State<Int>): (Density) -> IntOffset {
    /**
     * Density is not used: the translation value is taken as pixels as it is, and x stays 0, so
     * the row only moves vertically.
     */
    override fun invoke(density: Density) = IntOffset(x = 0, y = verticalTranslation.value)
}
