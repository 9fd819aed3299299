package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState

/**
 * Class implementation for resetting the 'bookmarkAdded' flag.
 *
 * @param isBookmarkAdded [MutableState] holds if a bookmark has been added.
 */
private class BookmarkAddedReset(private val isBookmarkAdded: MutableState<Boolean>) : () -> Unit {
    /**
     * The flag is set to false unconditionally, so repeated calls are harmless.
     */
    override fun invoke() {
        isBookmarkAdded.value = false
    }
}
