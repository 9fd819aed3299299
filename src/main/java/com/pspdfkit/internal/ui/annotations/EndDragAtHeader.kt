package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Handles the end of dragging at a header. Moves the selected annotation next to the first or last item between
 * the headers, depending on the drag direction; resets the slide states, the shouldStopDragToReorder state and
 * the current index.
 */
internal fun endDragAtHeader(
    onItemPositionSet: (ListItem, ListItem, Int) -> Unit,
    listItems: List<ListItem>,
    itemsBetweenHeaders: SnapshotStateList<ListItem>,
    slideStates: SnapshotStateMap<ListItem, SlideState>,
    dragDelta: MutableFloatState,
    currentIndex: MutableIntState,
    shouldStopDragToReorder: MutableState<Boolean>
) {
    // A negative delta is an upward drag, so the item goes next to the first item between the
    // headers; otherwise next to the last.
    if (dragDelta.floatValue < 0) {
        // first() and last() throw if no items are between the headers. indexOf gives -1 for an
        // item missing from listItems.
        onItemPositionSet(listItems[currentIndex.intValue], listItems[listItems.indexOf(itemsBetweenHeaders.first())], 0)
    } else {
        onItemPositionSet(listItems[currentIndex.intValue], listItems[listItems.indexOf(itemsBetweenHeaders.last())], 0)
    }
    // Every item's slide state is reset, as at the end of a normal reorder.
    slideStates.putAll(listItems.associateWith { SlideState.NONE })
    shouldStopDragToReorder.value = false
    currentIndex.intValue = -1
}
