/*
 * Renders one row of the annotations lazy list, chosen by index, as a callable object. It looks up
 * the item, decides whether the row can be dragged, and attaches a drag-to-reorder modifier. The
 * modifier's callbacks write into state holders that the caller passes in and that every row
 * shares: the slideStates map, itemsBetweenHeaders, the drag delta, the current and destination
 * indexes, and the stop and placed flags. So one row's drag changes what the other rows read on
 * recomposition. A page header renders as a header; any other item renders as a swipe-to-delete
 * row, and both are followed by a divider.
 */
package com.pspdfkit.internal.ui.annotations

import android.content.Context
import android.content.res.Configuration
import androidx.compose.animation.core.animateIntAsState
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
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.AnnotationsListState
import com.pspdfkit.internal.annotations.getAnnotationsListItemsForPageIndex
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.ui.composables.dragToReorder
import com.pspdfkit.internal.ui.composables.indicateAsDragged
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * The opt-in is needed because SwipeToDismiss, rememberDismissState and the DismissState types are
 * experimental Material APIs.
 */
@OptIn(ExperimentalMaterialApi::class)
internal class AnnotationsListItemContent(
    private val listItems: List<ListItem>,
    private val slideStates: SnapshotStateMap<ListItem, SlideState>,
    private val state: AnnotationsListState,
    private val isEditingDelegate: MutableState<Boolean>,
    private val shouldStopDragToReorderDelegate: MutableState<Boolean>,
    private val itemsBetweenHeaders: SnapshotStateList<ListItem>,
    private val dragDeltaDelegate: MutableFloatState,
    private val currentIndexDelegate: MutableIntState,
    private val destinationIndexDelegate: MutableIntState,
    private val isPlacedDelegate: MutableState<Boolean>,
    private val context: Context,
    private val onDeleteConfirmed: (ListItem) -> Unit,
    private val values: AnnotationListValues,
    private val configuration: Configuration,
    private val theme: OutlineViewThemeConfiguration,
    private val onItemClick: (ListItem) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(
        items: LazyItemScope,
        index: Int,
    ) {
        // An index outside listItems renders nothing for this slot.
        val item = listItems.getOrNull(index) ?: return
        // Items with no entry in slideStates count as not sliding, so they stay at offset 0.
        val slideState = slideStates[item] ?: SlideState.NONE

        // Three checks must all pass: editing mode is on, a configuration exists, and
        // item.canBeDragged accepts it given how many list items share its page. With editing off,
        // the row is static and also cannot be swiped away.
        val canBeDragged = isEditingDelegate.value && state.currentConfiguration != null && item.canBeDragged(
            state.currentConfiguration,
            getAnnotationsListItemsForPageIndex(listItems, item.pageIndex).size,
        )

        // Animate the translation of the list item according to [SlideState] changes.
        val translation by animateIntAsState(
            when (slideState) {
                // UP shifts the row by minus itemHeight and DOWN by plus itemHeight pixels, so a
                // neighbour slides one full row to make room; any other state animates back to 0.
                SlideState.UP -> -itemHeight
                SlideState.DOWN -> itemHeight
                else -> 0
            },
            label = "drag_to_reorder_vertical_translation",
        )

        // Keying on the item ties the remembered dismiss and animation state to the item rather
        // than the slot, so that state follows the item when rows move or are deleted.
        key(item) {
            // While the stop flag is set, every row drops its drag modifier and its slide offset.
            val dragModifier = if (canBeDragged && !shouldStopDragToReorderDelegate.value) {
                Modifier.dragToReorder(
                    item,
                    listItems,
                    itemHeight,
                    { draggedItem, newSlideState -> slideStates[draggedItem] = newSlideState },
                    { draggedItem ->
                        // Only items of the dragged item's page can be reordered against each other.
                        itemsBetweenHeaders.clear()
                        itemsBetweenHeaders.addAll(getAnnotationsListItemsForPageIndex(listItems, draggedItem.pageIndex))
                    },
                    { fromIndex, toIndex, delta ->
                        dragDeltaDelegate.floatValue = delta
                        // Called as the drag progresses; it records the delta and the source and
                        // target indexes for whoever observes these holders.
                        currentIndexDelegate.intValue = fromIndex
                        destinationIndexDelegate.intValue = toIndex
                        // A target outside listItems, for example -1 or listItems.size, sets the
                        // stop flag, which removes dragging from all rows on the next
                        // recomposition.
                        shouldStopDragToReorderDelegate.value = toIndex !in listItems.indices
                    },
                    { fromIndex, toIndex ->
                        currentIndexDelegate.intValue = fromIndex
                        destinationIndexDelegate.intValue = toIndex
                        // Called on drop; the placed flag marks the recorded indexes as a finished
                        // move.
                        isPlacedDelegate.value = true
                    },
                ).offset { IntOffset(0, translation) }
            } else {
                // A row that cannot be dragged gets a plain Modifier, so it never applies the
                // slide translation either.
                Modifier
            }

            // Only the row whose index equals currentIndexDelegate is drawn as dragged.
            Column(
                Modifier.then(dragModifier).indicateAsDragged(currentIndexDelegate.intValue == index),
            ) {
                // Every state change is accepted by returning true. Only a full end-to-start
                // dismissal calls onDeleteConfirmed, so partial swipes never delete.
                val dismissState = rememberDismissState(
                    confirmStateChange = { dismissValue ->
                        if (dismissValue == DismissValue.DismissedToStart) {
                            onDeleteConfirmed(item)
                        }
                        true
                    },
                )

                when (item) {
                    is ListItem.PageHeaderListItem -> {
                        // A header whose getTitle returns null draws nothing here, but the divider
                        // below is still drawn.
                        item.getTitle(context)?.let { title ->
                            AnnotationListHeader(title, values)
                        }
                    }
                    else -> SwipeToDismiss(
                        state = dismissState,
                        directions = if (canBeDragged) {
                            // Swipe-to-delete runs only end-to-start and only on draggable rows.
                            setOf(DismissDirection.EndToStart)
                        } else {
                            // With no directions, the row cannot be swiped at all.
                            emptySet()
                        },
                        dismissThresholds = { swipeToDismissThreshold(configuration) },
                        background = {
                            SwipeToDeleteBackground(canBeDragged, dismissState, theme, values)
                        },
                        dismissContent = {
                            AnnotationListItem(item, theme, canBeDragged, values) { onItemClick(item) }
                        },
                    )
                }

                // Drawn under every row, headers included.
                Divider()
            }
        }
    }
}
