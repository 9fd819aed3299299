/*
 * Composes the content of one bookmark row. It reads the editing flag, the item styling and the
 * added bookmark, decides whether to highlight the row, and hands all of it to BookmarkListItem
 * with a full-size clickable modifier. Row clicks go to a BookmarkRowClickAction built from the
 * shared mutable states, so a click can change the clicked-bookmark, editing and rename-dialog
 * states. A remembered BookmarkAddedResetAction over the added flag is passed to the item. Trace
 * events wrap the body only while tracing is in progress.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration

private class BookmarkRowContent(
    private val theme: OutlineViewThemeConfiguration,
    private val state: BookmarkListState,
    private val bookmark: Bookmark,
    private val bookmarks: List<Bookmark>,
    private val bookmarkListValues: BookmarkListValues,
    private val isEditingState: MutableState<Boolean>,
    private val isBookmarkAddedState: MutableState<Boolean>,
    private val onBookmarkClick: (Bookmark) -> Unit,
    private val clickedBookmarkState: MutableState<Bookmark?>,
    private val shouldShowRenameDialogState: MutableState<Boolean>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(rowScope: RowScope, composer: Composer, i: Int) {
        // When the flags in i and composer.skipping allow the previous output to be reused, the
        // whole body is skipped, so no trace events fire and no child is composed.
        if ((i and 81) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    702408173,
                    i,
                    -1,
                    "com.pspdfkit.internal.ui.bookmarks.BookmarkListComposable.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BookmarkListComposable.kt:217)",
                )
            }
            val isEditing = isEditingState.value
            val bookmarkListItemStyling = theme.getBookmarkListItemStyling()
            // addedBookmark may be null, and then only the single-item case can highlight: a list
            // holding exactly one bookmark, with the added flag set, highlights its row whatever
            // that bookmark's uuid is.
            val addedBookmark = state.addedBookmark
            // Check if we are currently adding a bookmark and if we are, highlight the item.
            val shouldHighlightedState =
                (addedBookmark?.uuid == bookmark.uuid && isBookmarkAddedState.value) ||
                    (bookmarks.size == 1 && isBookmarkAddedState.value)

            val onRowClickAction =
                BookmarkRowClickAction(
                    bookmark,
                    state,
                    onBookmarkClick,
                    clickedBookmarkState,
                    isEditingState,
                    shouldShowRenameDialogState,
                )

            val rowModifier = Modifier.fillMaxSize().clickable(onClick = onRowClickAction)
            // This group must be closed by endReplaceableGroup below so that the remembered slot
            // stays tied to this call site across recompositions.
            composer.startReplaceableGroup(-628959351)
            val bookmarkAddedState = isBookmarkAddedState
            var objRemember = composer.rememberedValue()
            // The action is created only on the first composition, and later passes reuse it
            // together with the state object it captured then.
            if (objRemember == Composer.Empty) {
                objRemember = BookmarkAddedResetAction(bookmarkAddedState)
                composer.updateRememberedValue(objRemember)
            }
            @Suppress("UNCHECKED_CAST")
            val bookmarkAddedResetAction = objRemember as () -> Unit
            composer.endReplaceableGroup()
            BookmarkListItem(
                bookmark,
                state,
                bookmarkListItemStyling,
                isEditing,
                shouldHighlightedState,
                bookmarkAddedResetAction,
                bookmarkListValues,
                rowModifier,
                composer,
                196680,
            )
            // This closes the trace section opened above, and only while tracing is still in
            // progress.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
