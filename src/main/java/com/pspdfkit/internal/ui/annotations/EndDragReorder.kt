package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Handles the end of drag reordering; sets new item position, resets the slide states, the current index and the
 * isPlaced state.
 */
internal fun endDragReorder(
    onItemPositionSet: (ListItem, ListItem, Int) -> Unit,
    listItems: List<ListItem>,
    slideStates: SnapshotStateMap<ListItem, SlideState>,
    dragDelta: MutableFloatState,
    currentIndex: MutableIntState,
    destinationIndex: MutableIntState,
    isPlaced: MutableState<Boolean>
) {
    // A zero delta counts as downward, so the callback always gets -1 or 1.
    val delta = if (dragDelta.floatValue < 0) -1 else 1
    // Both indices must be read before the current index is reset to -1 below.
    onItemPositionSet(listItems[currentIndex.intValue], listItems[destinationIndex.intValue], delta)
    // Overwrites the slide state of every item, not only the moved one.
    slideStates.putAll(listItems.associateWith { SlideState.NONE })
    currentIndex.intValue = -1
    isPlaced.value = false
}
