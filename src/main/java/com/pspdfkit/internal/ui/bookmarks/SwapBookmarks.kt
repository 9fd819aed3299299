package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.ui.composables.SlideState
import java.util.Collections

/**
 * Swap the bookmarks in first(currentIndex) and target(destinationIndex) in [bookmarks].
 *
 * All bookmarks get marked as [SlideState.NONE] and [slideStates] is updated.
 *
 * @param currentIndex [IntState] that holds the current index of the clicked on bookmark.
 * @param destinationIndex [IntState] that holds the index of the item that is returned by the LazyList. (can hold item in between two bookmarks)
 * @param bookmarks List<[Bookmark]> that holds the contents of the list. The order of the bookmarks is switched here.
 * @param slideStates [SnapshotStateMap] that holds the [SlideState]s of the [Bookmark]s.
 * @param isPlaced [MutableState<Boolean>] that lets the library know if there is an interaction with the list.
 */
internal suspend fun swapBookmarks(
    currentIndex: MutableIntState,
    destinationIndex: MutableIntState,
    bookmarks: MutableList<Bookmark>,
    slideStates: SnapshotStateMap<Bookmark, SlideState>,
    isPlaced: MutableState<Boolean>,
) {
    // Swap the selected bookmark with the bookmark at the destination index
    if (currentIndex.intValue != destinationIndex.intValue) {
        // Both indices must be valid positions in bookmarks, or Collections.swap throws
        // IndexOutOfBoundsException; equal indices skip the swap entirely.
        Collections.swap(bookmarks, currentIndex.intValue, destinationIndex.intValue)

        // Every bookmark is reset to NONE, not just the two swapped ones, and putAll overwrites
        // existing entries, so no slide state from the drag remains.
        slideStates.putAll(bookmarks.associateWith { SlideState.NONE })
    }
    // -1 means no bookmark is picked up; this reset runs even when nothing was swapped.
    currentIndex.intValue = -1
    isPlaced.value = false
}
