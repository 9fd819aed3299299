package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

/**
 * Class implementation for a vertical offset.
 *
 * @param verticalTranslation holds the current value for translation offset for the vertical movement of a picked up item.
 */
private class VerticalOffset(private val verticalTranslation: State<Int>) :
    (Density) -> IntOffset {
    /**
     * density is ignored because the translation is used unchanged as the y value; x stays 0, so
     * the item moves only vertically.
     */
    override fun invoke(density: Density): IntOffset {
        return IntOffset(
            x = 0,
            y = verticalTranslation.value,
        )
    }
}
