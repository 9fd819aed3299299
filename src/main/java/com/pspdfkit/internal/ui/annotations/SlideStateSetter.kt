package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Implements the (ListItem, SlideState) -> Unit callback that stores the slide state of an item.
 */
internal class SlideStateSetter(private val slideStates: SnapshotStateMap<ListItem, SlideState>) : (ListItem, SlideState) -> Unit {
    override fun invoke(param: ListItem, slideState: SlideState) {
        // Replaces any earlier state for the item; readers of the snapshot map see the change.
        slideStates[param] = slideState
    }
}
