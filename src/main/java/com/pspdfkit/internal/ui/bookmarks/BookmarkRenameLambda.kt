/*
 * Confirms a rename: hides the dialog, then passes the bookmark stored in clickedBookmark and the
 * new name on, skipping the call when none is stored.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState
import com.pspdfkit.bookmarks.Bookmark

internal class BookmarkRenameLambda(
    private val shouldShowRenameDialog: MutableState<Boolean>,
    private val clickedBookmark: MutableState<Bookmark?>,
    private val onRenameBookMark: (Bookmark, String) -> Unit,
) : (String) -> Unit {
    override fun invoke(newName: String) {
        shouldShowRenameDialog.value = false
        clickedBookmark.value?.let { onRenameBookMark(it, newName) }
    }
}
