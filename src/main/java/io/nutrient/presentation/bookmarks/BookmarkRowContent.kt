/*
 * Builds one bookmark row by reading shared Compose states and handing the resulting flags, theme
 * and click handler to BookmarkListItem. The caller owns those MutableState objects, which may be
 * shared across rows. A click records the selected bookmark and then either opens the dialog or
 * calls onItemClick. The list item can clear placedState through resetPlacedState.
 */
package io.nutrient.presentation.bookmarks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkState
import com.pspdfkit.internal.configuration.theming.ThemeConfig

internal class BookmarkRowContent(
    private val themeConfig: ThemeConfig,
    private val bookmarkState: BookmarkState,
    private val bookmark: Bookmark,
    private val bookmarks: List<Bookmark>,
    private val onItemClick: (Bookmark) -> Unit,
    private val rowConfig: SwipeConfig,
    private val expandedState: MutableState<Boolean>,
    private val placedState: MutableState<Boolean>,
    private val selectedBookmark: MutableState<Bookmark?>,
    private val dialogState: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.renderRow() {
        val isExpanded = expandedState.value
        val itemTheme = themeConfig.toItemTheme()
        // A row shows as placed only while placedState is set, and then when its uuid matches the
        // state's current bookmark or it is the only bookmark. For example, a single bookmark with
        // no current bookmark still counts as placed.
        val isPlacedItem =
            (bookmarkState.currentBookmark?.uuid == bookmark.uuid && placedState.value) ||
                (bookmarks.size == 1 && placedState.value)
        val modifier = Modifier.fillMaxSize()
        // The handler is rebuilt only when bookmark, bookmarkState or onItemClick changes. The
        // MutableState arguments are read at click time, so their latest values apply.
        val onClick =
            remember(
                bookmark,
                bookmarkState,
                onItemClick,
            ) {
                {
                    handleBookmarkClick(
                        bookmark,
                        bookmarkState,
                        onItemClick,
                        selectedBookmark,
                        expandedState,
                        dialogState,
                    )
                }
            }
        // Remembered without keys, so this row keeps one lambda instance across recompositions.
        val resetPlacedState = remember { { placedState.value = false } }

        BookmarkListItem(
            bookmark = bookmark,
            bookmarkState = bookmarkState,
            theme = itemTheme,
            isExpanded = isExpanded,
            isPlaced = isPlacedItem,
            resetPlacedState = resetPlacedState,
            rowConfig = rowConfig,
            modifier =
                modifier.clickable(
                    onClick = onClick,
                ),
        )
    }
}

// In expanded mode a click opens the dialog (when allowed); otherwise it is passed on to the listener.
private fun handleBookmarkClick(
    bookmark: Bookmark,
    bookmarkState: BookmarkState,
    onItemClick: (Bookmark) -> Unit,
    selectedBookmark: MutableState<Bookmark?>,
    expandedState: MutableState<Boolean>,
    dialogState: MutableState<Boolean>,
) {
    // Selection is recorded before the branch, so both paths see it. In expanded mode a
    // non-editable state leaves the click with selection only.
    selectedBookmark.value = bookmark
    if (expandedState.value) {
        if (bookmarkState.isEditable) {
            dialogState.value = true
        }
    } else {
        onItemClick(bookmark)
    }
}
