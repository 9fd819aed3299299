/*
 * Renders one row of a bookmark list as a composable that can be dragged to reorder, swiped to
 * delete, and is followed by a divider. The row's bookmark is looked up by index in the shared
 * list, and its entry in the slide-state map drives an animated vertical shift. Both gestures are
 * active only while expanded is true; otherwise the row stays still. Drag callbacks write into the
 * mutable state holders passed to the constructor, and a start-ward swipe calls onDelete. The row
 * body and the swipe background are drawn by BookmarkRowContent and SwipeDismissContent, which
 * receive the same state.
 */
package io.nutrient.presentation.bookmarks

import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissValue
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkCallbacks
import com.pspdfkit.internal.configuration.theming.BookmarkTheme
import io.nutrient.presentation.utils.touch.SlideState
import io.nutrient.presentation.utils.touch.applyDragShadow
import io.nutrient.presentation.utils.touch.dragToReorder

/**
 * Holds no state of its own; every mutable value is a holder owned by the caller, so writes here
 * are seen by the caller and by other rows.
 */
internal class BookmarkItemContent(
    private val bookmarks: List<Bookmark>,
    private val slideStates: SnapshotStateMap<Bookmark, SlideState>,
    private val selectedIndex: MutableIntState,
    private val expanded: MutableState<Boolean>,
    private val placed: MutableState<Boolean>,
    private val dragOffsetPx: MutableIntState,
    private val onDelete: (Bookmark) -> Unit,
    private val theme: BookmarkTheme,
    private val manager: BookmarkManager,
    private val callbacks: BookmarkCallbacks,
    private val onBookmarkClick: (Bookmark) -> Unit,
    private val flagged: MutableState<Boolean>,
    private val selectedBookmark: MutableState<Bookmark?>,
    private val dragging: MutableState<Boolean>,
) {
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    fun LazyItemScope.BookmarkItem(index: Int) {
        // An index outside the list emits nothing instead of throwing.
        val bookmark = bookmarks.getOrNull(index) ?: return

        // A bookmark with no map entry is treated as NONE, which gives a shift of 0.
        val slideState = slideStates[bookmark] ?: SlideState.NONE
        // Animates toward one row spacing up or down; for example, with a spacing of 48 px, UP
        // targets -48 and DOWN targets 48.
        val slidingVertical = animateIntAsState(
            when (slideState) {
                SlideState.UP -> -itemSpacingPx
                SlideState.DOWN -> itemSpacingPx
                else -> 0
            },
            label = "drag_to_reorder_vertical_translation",
        )

        val isSelected = selectedIndex.intValue == index

        // Keying on the bookmark rather than its position lets remembered state, such as the
        // dismiss state, follow the bookmark when rows are reordered.
        key(bookmark) {
            val dragToReorderModifier =
                if (expanded.value) {
                    Modifier
                        .dragToReorder(
                            item = bookmark,
                            items = bookmarks,
                            itemHeightPx = itemSpacingPx,
                            setSlideState = { bkmk, state -> slideStates[bkmk] = state },
                            onDragStarted = { selectedIndex.intValue = it },
                            onMove = { fromIndex, toIndex ->
                                placed.value = true
                                selectedIndex.intValue = fromIndex
                                dragOffsetPx.intValue = toIndex
                            },
                        ).offset {
                            // The lambda form of offset reads the animated value during placement,
                            // so each animation frame shifts the row.
                            IntOffset(
                                x = 0,
                                y = slidingVertical.value,
                            )
                        }
                } else {
                    Modifier
                }

            Column(
                modifier =
                    Modifier
                        .then(dragToReorderModifier)
                        .applyDragShadow(isSelected),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Swiping towards the start deletes the bookmark.
                val dismissState =
                    rememberDismissState(
                        confirmStateChange = {
                            if (it == DismissValue.DismissedToStart) {
                                onDelete(bookmark)
                            }
                            true
                        },
                    )

                SwipeToDismiss(
                    state = dismissState,
                    directions =
                        if (expanded.value) {
                            // Only an end-to-start swipe is allowed, which matches the
                            // DismissedToStart check above.
                            setOf(DismissDirection.EndToStart)
                        } else {
                            // An empty set turns off swiping while collapsed, just as
                            // drag-to-reorder is off.
                            emptySet()
                        },
                    background = {
                        SwipeDismissContent(
                            dismissState = dismissState,
                            theme = theme,
                            manager = manager,
                            expanded = expanded,
                        )
                    },
                ) {
                    BookmarkRowContent(
                        theme = theme,
                        callbacks = callbacks,
                        bookmark = bookmark,
                        bookmarks = bookmarks,
                        onBookmarkClick = onBookmarkClick,
                        manager = manager,
                        expanded = expanded,
                        flagged = flagged,
                        selectedBookmark = selectedBookmark,
                        dragging = dragging,
                    )
                }
                // Sits inside the keyed column, so each divider moves and animates with its own
                // row.
                Divider()
            }
        }
    }
}
