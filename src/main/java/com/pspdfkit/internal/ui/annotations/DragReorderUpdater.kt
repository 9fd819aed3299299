package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pspdfkit.internal.annotations.isHeader
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Used to update drag reorder variables, namely the current delta, the current index and the current
 * destination index. Also sets the shouldStopDragToReorder state when the drag reaches a header.
 */
internal class DragReorderUpdater(
    private val listItems: List<ListItem>,
    private val dragDelta: MutableFloatState,
    private val currentIndex: MutableIntState,
    private val destinationIndex: MutableIntState,
    private val shouldStopDragToReorder: MutableState<Boolean>
) : (Float, Int, Int) -> Unit {
    override fun invoke(dy: Float, currIndex: Int, destIndex: Int) {
        dragDelta.floatValue = dy
        currentIndex.intValue = currIndex
        destinationIndex.intValue = destIndex
        // The drag stops when the item next to the destination, in the drag direction, is a header.
        val elementAtNewPosition = when {
            // At either end of the list there may be no neighbour on the drag side.
            // A zero dy counts as downward.
            dy < 0 -> listItems.getOrNull(destIndex - 1)
            else -> listItems.getOrNull(destIndex + 1)
        }
        // Recomputed on every update, so it goes back to false once the neighbour is no longer a
        // header.
        shouldStopDragToReorder.value = elementAtNewPosition?.isHeader == true
    }
}
