/*
 * Applies a pending drag reorder by swapping the bookmarks at currentIndex and destinationIndex in
 * the shared list. It then resets every row's slide state and clears the drag markers.
 */
package io.nutrient.presentation.bookmarks

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.bookmarks.Bookmark
import io.nutrient.presentation.utils.touch.SlideState
import java.util.Collections

internal class ReorderBookmarksEffect(
    private val currentIndex: MutableIntState,
    private val destinationIndex: MutableIntState,
    private val bookmarks: List<Bookmark>,
    private val slideStates: SnapshotStateMap<Bookmark, SlideState>,
    private val isPlaced: MutableState<Boolean>,
) {
    suspend fun invokeSuspend() {
        if (currentIndex.intValue != destinationIndex.intValue) {
            Collections.swap(bookmarks, currentIndex.intValue, destinationIndex.intValue)
            // After moving a bookmark, every row goes back to its resting slide state.
            slideStates.putAll(bookmarks.associateWith { SlideState.NONE })
        }
        // Runs even when both indices match, so a drop on the same spot still ends the drag with
        // -1 and isPlaced false.
        currentIndex.intValue = -1
        isPlaced.value = false
    }
}
