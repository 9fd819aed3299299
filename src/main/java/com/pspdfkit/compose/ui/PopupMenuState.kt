/*
 * Immutable snapshot of a popup menu: whether it is shown, where it was opened and which items it
 * lists. The companion factories build each new state whole.
 */
package com.pspdfkit.compose.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

data class PopupMenuState(
    val showPopup: Boolean = false,
    private val lastPress: Offset = Offset.Zero,
    val items: List<PopupMenuItem> = emptyList()
) {
    // Last press position rounded to whole pixels.
    val offset = IntOffset(x = lastPress.x.roundToInt(), y = lastPress.y.roundToInt())

    companion object {
        // The hidden state keeps a zero press position and no items.
        fun hidden() = PopupMenuState()
        // The press position is rounded when read through offset, so a press at (10.6, 3.2) gives
        // IntOffset(11, 3).
        fun shownAt(offset: Offset, items: List<PopupMenuItem>) =
            PopupMenuState(
                showPopup = true,
                lastPress = offset,
                items = items,
            )
    }
}
