package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.ui.composables.SlideState

/**
 * Class implementation of a callback that sets the slideState of a [Bookmark] in [slideStates].
 *
 * @param slideStates [SnapshotStateMap] that holds the [SlideState]s for all bookmarks.
 */
private class SlideStateSetter(private val slideStates: SnapshotStateMap<Bookmark, SlideState>) :
    (Bookmark, SlideState) -> Unit {
    /**
     * Writing to the SnapshotStateMap replaces any existing entry for this bookmark and lets
     * snapshot readers of it see the new state.
     */
    override fun invoke(bookmark: Bookmark, slideState: SlideState) {
        slideStates[bookmark] = slideState
    }
}
