/*
 * Suspends while scrolling a lazy list to the bookmark that the state reports as newly added. It
 * sets the shared flag first, even when that bookmark is missing from the given list.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState

internal suspend fun scrollToAddedBookmark(
    state: BookmarkListState,
    bookmarks: List<Bookmark>,
    listState: LazyListState,
    isBookmarkAdded: MutableState<Boolean>
) {
    val addedBookmark = state.addedBookmark
    when {
        addedBookmark != null -> {
            isBookmarkAdded.value = true

            val bookmarkItemPos = bookmarks.indexOf(addedBookmark)

            // indexOf gives -1 when the bookmark is absent, so there is no scroll then. There is
            // also no scroll for index 0. An added bookmark at index 3 animates to item 3.
            if (bookmarkItemPos != -1 && bookmarkItemPos > 0) {
                listState.animateScrollToItem(bookmarkItemPos)
            }
        }
    }

}
