package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableIntState

/**
 * Class implementation of a callback that sets the currentIndex of a bookmark.
 *
 * @param currentIndex [IntState] that holds the current index of the clicked on bookmark.
 */
private class IndexSetter(private val currentIndex: MutableIntState) : (Int) -> Unit {
    /**
     * The index is stored without a range check; swapBookmarks uses -1 for no selection.
     */
    override fun invoke(index: Int) {
        currentIndex.intValue = index
    }
}
