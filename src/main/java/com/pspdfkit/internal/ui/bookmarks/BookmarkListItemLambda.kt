/*
 * Renders one bookmark row of a lazy list by index, combining drag-to-reorder and swipe-to-delete
 * while the list is being edited with tap and rename handling. Shared Compose state passed in
 * (slide state per bookmark, dragged index, destination index, edit flag) is read on every
 * recomposition and changed by the helper callbacks, so all rows react to the same drag. A rename
 * request stores the bookmark in clickedBookmark and raises shouldShowRenameDialog, which the
 * rename and dialog action classes later read and reset.
 */
package com.pspdfkit.internal.ui.bookmarks

import android.content.res.Configuration
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DismissDirection
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.ui.composables.dragToReorder
import com.pspdfkit.internal.ui.composables.indicateAsDragged

/**
 * Holds the list data, shared state and callbacks so that invoke can be called as the item content
 * for each index.
 */
internal class BookmarkListItemLambda(
    private val bookmarks: List<Bookmark>,
    private val slideStates: SnapshotStateMap<Bookmark, SlideState>,
    private val currentIndex: MutableIntState,
    private val isEditing: MutableState<Boolean>,
    private val isPlaced: MutableState<Boolean>,
    private val destinationIndex: MutableIntState,
    private val onDeleteConfirmed: (Bookmark) -> Unit,
    private val configuration: Configuration,
    private val theme: OutlineViewThemeConfiguration,
    private val bookmarkListValues: BookmarkListValues,
    private val state: BookmarkListState,
    private val isBookmarkAdded: MutableState<Boolean>,
    private val onBookmarkClick: (Bookmark) -> Unit,
    private val clickedBookmark: MutableState<Bookmark?>,
    private val shouldShowRenameDialog: MutableState<Boolean>,
) {
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    operator fun invoke(items: LazyItemScope, index: Int) {
        // An index past the end of bookmarks, such as one left over after a deletion, renders
        // nothing instead of throwing.
        val bookmark = bookmarks.getOrNull(index) ?: return

        // A bookmark with no entry in slideStates stays in place.
        val slideState = slideStates[bookmark] ?: SlideState.NONE
        // UP moves the row one item height upward, since negative y is up; DOWN moves it one
        // height down. This opens a gap for the dragged row.
        val verticalTranslationOffset = when (slideState) {
            SlideState.UP -> -itemHeight
            SlideState.DOWN -> itemHeight
            else -> 0
        }
        // Animates toward the target offset, so neighbouring rows glide aside instead of jumping.
        val animateVerticalTranslation by animateIntAsState(label = "drag_to_reorder_vertical_translation",
            targetValue = verticalTranslationOffset)
        // Only the row whose index matches the shared drag index gets the dragged styling.
        val currentlyDragged = currentIndex.intValue == index
        // Keying by bookmark ties the remembered updaters and dismiss state to the bookmark, not
        // to its position, so reordering does not hand one row's state to another.
        key(bookmark) {
            // Outside edit mode the row gets a plain Modifier, so it can be neither dragged nor
            // shifted.
            val dragModifier = if (isEditing.value) Modifier.dragToReorder(
                item = bookmark,
                list = bookmarks,
                itemHeight = itemHeight,
                updateSlideState =
                remember { slideStateUpdater(slideStates) },
                updateCurrentIndex =
                remember { currentIndexUpdater(currentIndex) },
                isPlaced =
                remember { placementUpdater(isPlaced
                , currentIndex, destinationIndex) })
                .offset { IntOffset(0, animateVerticalTranslation) }
            else Modifier

            // mark the item that is currently dragged
            val paddingModifier = dragModifier.indicateAsDragged(currentlyDragged)
            Column(modifier = paddingModifier) {
                // Whether a swipe becomes a dismissal is decided through dismissStateFunction,
                // which receives the delete callback and this row's bookmark.
                val swipeState = rememberDismissState(confirmStateChange = dismissStateFunction(
                    onDeleteConfirmed, bookmark))

                // Only an end-to-start swipe is allowed, and only while editing; the empty set
                // turns swiping off otherwise.
                SwipeToDismiss(
                    swipeState,
                    directions = if (isEditing.value) setOf(DismissDirection.EndToStart)
                    else emptySet(),
                    dismissThresholds = dismissDirectionCallback(configuration),
                    background = swipeBackgroundBuilder(
                        swipeState, theme, bookmarkListValues, isEditing),
                    dismissContent = swipeContentBuilder(
                        theme,
                        state,
                        bookmark,
                        bookmarks,
                        bookmarkListValues,
                        isEditing,
                        isBookmarkAdded
                        , onClick = { onBookmarkClick(bookmark) }) {
                        // Remembers which bookmark to rename before showing the dialog, because
                        // BookmarkRenameLambda reads clickedBookmark when the new name arrives.
                        clickedBookmark.value = it
                        shouldShowRenameDialog.value = true
                    })

                // Each row ends with a divider, including the last one.
                Divider()
            }
        }
    }
}
