/*
 * When the state has a current bookmark, this flags it as added and animates the list to its
 * position. With no current bookmark nothing changes.
 */
package io.nutrient.presentation.bookmarks

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkState

internal class ScrollToPlacedBookmarkEffect(
    private val state: BookmarkState,
    private val bookmarks: List<Bookmark>,
    private val listState: LazyListState,
    private val isBookmarkAdded: MutableState<Boolean>,
) {
    suspend fun invokeSuspend() {
        val placedBookmark = state.currentBookmark ?: return
        isBookmarkAdded.value = true
        val bookmarkIndex = bookmarks.indexOf(placedBookmark)
        // A bookmark missing from the list (-1) or already first (0) causes no scroll.
        if (bookmarkIndex != -1 && bookmarkIndex > 0) {
            listState.animateScrollToItem(bookmarkIndex)
        }
    }
}
