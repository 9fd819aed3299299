package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState

/**
 * Class implementation of a callback that handles item clicks.
 *
 * @param bookmark [Bookmark] for which the click has been made.
 * @param state [BookmarkListState] that holds the dialog styling, behaviour and contents.
 */
private class BookmarkClickHandler(
    private val bookmark: Bookmark,
    private val state: BookmarkListState,
    private val onBookmarkClick: ((Bookmark?) -> Unit),
    private val clickedBookmark: MutableState<Bookmark?>,
    private val isEditing: MutableState<Boolean>,
    private val shouldShowRenameDialog: MutableState<Boolean>,
) : () -> Unit {
    /**
     * clickedBookmark is set on every click, before the branch, so later readers of it see this
     * bookmark whether or not editing.
     */
    override fun invoke() {
        // Make sure that the clicked bookmark has been set to the state
        clickedBookmark.value = bookmark
        if (isEditing.value) {
            // If the user is editing open the dialog if renaming is enabled
            if (state.bookmarkRenamingEnabled) {
                // With renaming disabled, a click while editing only records the bookmark;
                // onBookmarkClick is never called while editing.
                shouldShowRenameDialog.value = true
            }
        } else {
            // If the user is not editing call the onclick
            onBookmarkClick(bookmark)
        }
    }
}
