package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Callback to handle the beginning of dragging behaviour. This updates the three states which are needed for it to work.
 *
 * @param isPlaced [MutableState<Boolean>] that lets the library know if there is an interaction with the list.
 * @param currentIndex [IntState] that holds the current index of the clicked on bookmark.
 * @param destinationIndex [IntState] that holds the index of the item that is returned by the LazyList. (can hold item in between two bookmarks)
 */
private class DragBeginHandler(
    private val isPlaced: MutableState<Boolean>,
    private val currentIndex: MutableIntState,
    private val destinationIndex: MutableIntState,
) :
    (Int, Int) -> Unit {
    /**
     * isPlaced is set together with both indices, and swapBookmarks later undoes this by setting
     * currentIndex to -1 and isPlaced to false.
     */
    override fun invoke(currIndex: Int, destIndex: Int) {
        isPlaced.value = true
        currentIndex.intValue = currIndex
        destinationIndex.intValue = destIndex
    }
}
