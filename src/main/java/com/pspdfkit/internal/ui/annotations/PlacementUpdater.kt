package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Used to update the states when an item has been placed.
 */
internal class PlacementUpdater(
    private val isPlaced: MutableState<Boolean>,
    private val currentIndex: MutableIntState,
    private val destinationIndex: MutableIntState
) : (Int, Int) -> Unit {
    override fun invoke(currIndex: Int, destIndex: Int) {
        // endDragReorder later clears this flag and sets the current index back to -1.
        isPlaced.value = true
        currentIndex.intValue = currIndex
        destinationIndex.intValue = destIndex
    }
}
