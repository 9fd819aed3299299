/*
 * Renders a themed bookmark list in Compose: a scrollable column of bookmark names above a bottom
 * bar, with a centered rename dialog and an empty-list message stacked in the same box. The
 * bookmarks come from the BookmarkListState passed in, and clicks, renames, adds and moves are
 * reported through the callbacks rather than applied to that list here. Edit mode, the rename
 * target and the drag bookkeeping live in remembered local state. A long-press drag records the
 * pressed row and a target index, reports the move on release, then sets isPlaced so a
 * LaunchedEffect clears the drag state for the next gesture.
 */
@file:SuppressLint("UsingMaterialAndMaterial3Libraries")

package io.nutrient.presentation.bookmarks

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.zIndex
import com.pspdfkit.R
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState
import com.pspdfkit.internal.configuration.theming.k
import com.pspdfkit.internal.utilities.B
import io.nutrient.presentation.utils.touch.SlideState
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Declared at file level, so one value is shared by every list composed in the process. It holds
 * the pixel height of the first visible row, which the drag handler treats as the distance that
 * shifts the target by one index.
 */
private var itemSpacingPx: Int = 0

@Composable
@Preview
fun BookmarkListComposablePreview() {
    // Builds a sample state holding one bookmark, with its first argument built from the preview's
    // context and the remaining arguments given fixed values.
    val bookmarkState =
        BookmarkListState(
            k(LocalContext.current),
            listOf(Bookmark("A bookmark", "A name", 1)),
            1,
            null,
            false,
            false,
            false,
            false,
            false,
            LinkedHashSet(),
            false,
            null,
        )

    BookmarkListComposable(
        modifier = Modifier.fillMaxSize(),
        state = bookmarkState,
        onAddBookmark = {},
        onBookmarkClick = {},
        onRenameBookMark = { _, _ -> },
        onDeleteConfirmed = {},
        onItemMoved = { _, _ -> },
    )
}

/**
 * onItemMoved receives a bookmark and a target index. It is called on drag end only when the index
 * changed, and also once for each bookmark at its own index whenever edit mode is turned on.
 */
@Composable
fun BookmarkListComposable(
    modifier: Modifier,
    state: BookmarkListState,
    onAddBookmark: () -> Unit,
    onBookmarkClick: (Bookmark) -> Unit,
    onRenameBookMark: (Bookmark, newName: String) -> Unit,
    onDeleteConfirmed: (Bookmark) -> Unit,
    onItemMoved: (Bookmark, destinationIndex: Int) -> Unit,
) {
    val context = LocalContext.current

    val density = h0(context, LocalDensity.current)
    val coroutineScope = rememberCoroutineScope()

    val bookmarks: List<Bookmark> = state.g()
    // With no value here the composable returns early and draws nothing in this composition. Its a
    // and c values become the background and text colors below.
    val themeColoursRef: k = state.k() ?: return

    // Gates both gestures on a row: in edit mode a tap opens the rename dialog and a long press
    // starts a drag, otherwise a tap is reported as a click.
    var isEditing by remember { mutableStateOf(false) }
    var showRenameDialog by remember { mutableStateOf(false) }
    var bookmarkToRename by remember { mutableStateOf<Bookmark?>(null) }
    var bookmarkAdded by remember { mutableStateOf(false) }
    val listState = rememberLazyListState(0, 0)
    val isPlaced = remember { mutableStateOf(false) }
    // -1 means no row is being dragged, since no row index can equal it and so no row is lifted or
    // offset.
    val currentIndex = remember { mutableIntStateOf(-1) }
    val destinationIndex = remember { mutableIntStateOf(0) }
    // Filled once from the bookmarks at first composition. Later bookmarks only get an entry when
    // the reset effect runs over the current list.
    val slideStates = remember {
        mutableStateMapOf<Bookmark, SlideState>().apply {
            putAll(bookmarks.associateWith { SlideState.NONE })
        }
    }

    // Runs each time isPlaced changes. Only the true case resets anything, and setting isPlaced
    // back to false re-runs the effect, which then does nothing.
    LaunchedEffect(isPlaced.value) {
        if (isPlaced.value) {
            launch {
                // Once the dragged item has been dropped, every item settles back in place.
                bookmarks.forEach { bookmark -> slideStates[bookmark] = SlideState.NONE }
                currentIndex.intValue = -1
                destinationIndex.intValue = 0
                // Cleared last, after the indices are reset, so the next drag end can flip it to
                // true and fire the reset again.
                isPlaced.value = false
            }
        }
    }

    // This is reassigned on every composition from the measured height of a laid-out row, and the
    // drag handler reads it. It stays 0 until the first row has been laid out.
    itemSpacingPx = listState.layoutInfo.visibleItemsInfo.firstOrNull()?.size ?: 0

    // Keyed on state.l(), so edit mode is switched off whenever that value becomes false. A true
    // value leaves isEditing unchanged.
    LaunchedEffect(state.l()) {
        if (!state.l()) {
            isEditing = false
        }
    }

    Column(
        modifier =
            modifier
                .background(Color(themeColoursRef.a)),
        verticalArrangement = Arrangement.Top,
    ) {
        Box(
            modifier = Modifier.fillMaxSize().weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
            ) {
                // Rows are addressed by position, so the remembered dragOffset belongs to the slot
                // at that index, not to the bookmark shown in it.
                items(bookmarks.size) { index ->
                    val bookmark = bookmarks[index]
                    val isDragged = currentIndex.intValue == index
                    // Accumulates the vertical pixels of the current drag. It is applied as the
                    // row's offset only while this row is the dragged one, and it is reset to 0 at
                    // drag end.
                    var dragOffset by remember { mutableFloatStateOf(0f) }
                    Text(
                        text = bookmark.name ?: "",
                        style = TextStyle(color = Color(themeColoursRef.c)),
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .zIndex(if (isDragged) 1f else 0f)
                                .offset { IntOffset(0, if (isDragged) dragOffset.roundToInt() else 0) }
                                .pointerInput(isEditing, index, bookmark) {
                                    // The pointerInput block is keyed on isEditing, index and
                                    // bookmark, so the gesture detector restarts whenever edit mode
                                    // toggles, the row's position changes or another bookmark moves
                                    // into the row. Outside edit mode it returns at once, and
                                    // long-press dragging is never armed.
                                    if (!isEditing) return@pointerInput
                                    // A drag start marks this row as dragged and as its own
                                    // target. Each drag step converts the offset into whole rows:
                                    // with 48 px rows at index 2, an offset of -100 px gives
                                    // round(-2.08) = -2, so the target is 0. Results past either
                                    // end are clamped to 0 or lastIndex, and while no row height
                                    // has been measured the target stays at the start index.
                                    detectDragGesturesAfterLongPress(
                                        onDragStart = {
                                            currentIndex.intValue = index
                                            destinationIndex.intValue = index
                                        },
                                        onDrag = { change, dragAmount ->
                                            change.consume()
                                            dragOffset += dragAmount.y
                                            if (itemSpacingPx > 0) {
                                                destinationIndex.intValue =
                                                    (index + (dragOffset / itemSpacingPx).roundToInt())
                                                        .coerceIn(0, bookmarks.lastIndex)
                                            }
                                        },
                                        onDragEnd = {
                                            if (destinationIndex.intValue != index) {
                                                // Dropping a row where it started reports nothing,
                                                // but isPlaced is still set so the reset runs.
                                                onItemMoved(bookmark, destinationIndex.intValue)
                                            }
                                            dragOffset = 0f
                                            isPlaced.value = true
                                        },
                                    )
                                }
                                .clickable {
                                    // The same tap either picks the rename target and opens the
                                    // dialog, or passes the bookmark to the host when not editing.
                                    if (isEditing) {
                                        bookmarkToRename = bookmark
                                        showRenameDialog = true
                                    } else {
                                        onBookmarkClick(bookmark)
                                    }
                                }
                                .padding(density.l),
                    )
                }
            }

            androidx.compose.animation.AnimatedVisibility(
                visible = showRenameDialog,
                modifier = Modifier.align(Alignment.Center),
            ) {
                // The first callback receives the entered name, hides the dialog and reports the
                // rename for the stored bookmark. The other two only hide the dialog.
                p0.f(
                    B.a(context, R.string.pspdf__name),
                    bookmarkToRename?.name ?: "",
                    B.a(context, R.string.pspdf__ok),
                    B.a(context, R.string.pspdf__cancel),
                    { newName ->
                        showRenameDialog = false
                        // bookmarkToRename is not cleared on close. The next edit-mode tap
                        // replaces it.
                        bookmarkToRename?.let { onRenameBookMark(it, newName) }
                    },
                    { showRenameDialog = false },
                    { showRenameDialog = false },
                )
            }

            androidx.compose.animation.AnimatedVisibility(
                visible = bookmarks.isEmpty(),
                modifier = Modifier.align(Alignment.Center),
            ) {
                // Runs whenever this content composes, so a list that becomes empty also leaves
                // edit mode.
                isEditing = false
                Text(
                    text = stringResource(R.string.pspdf__no_bookmarks),
                    style = TextStyle(color = Color(themeColoursRef.c)),
                )
            }
        }

        e.e(
            b0.a(themeColoursRef, isEditing),
            {
                onAddBookmark()
                // The list captured at composition decides whether to scroll. The target index is
                // the size read from state at click time.
                coroutineScope.launch {
                    bookmarkAdded = true
                    if (bookmarks.isNotEmpty()) {
                        listState.animateScrollToItem(state.g().size)
                    }
                }
            },
            {
                // Turning edit mode off reports nothing to the host.
                isEditing = !isEditing
                // Reports every bookmark's current position when edit mode is switched on.
                if (isEditing) {
                    bookmarks.forEachIndexed { index, bookmark -> onItemMoved(bookmark, index) }
                }
            },
            state.a(),
            state.c(),
            bookmarks.isNotEmpty(),
            state.d(),
            density,
            Modifier.fillMaxWidth(),
        )
    }
}
