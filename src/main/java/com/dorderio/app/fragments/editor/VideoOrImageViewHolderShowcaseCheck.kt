/*
 * Shows the reorder hint once, for a holder that still shows its original position and lies inside
 * the visible range. The bounds intersect the visible and completely visible ranges. The adapter
 * position is mapped through absolutePosition before the comparison.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.core.util.createTargetFromResource
import com.dorderio.core.util.isActive
import com.dorderio.core.util.showForFragment
import com.dorderio.pdf.R
import kotlin.math.max
import kotlin.math.min

internal class VideoOrImageViewHolderShowcaseCheck(private val parts: VideoParts, private val position: Int, private val holder: VideoParts.VideoOrImageViewHolder) : () -> Unit {
    override fun invoke() {
        // A rebound holder reports a different adapter position, so stale checks do nothing.
        if (parts.showVideoOrderShowcase && position == holder.adapterPosition) {
            // Each bound takes the tighter value: first visible 3 and first completely visible 4
            // give 4.
            val firstVisible = max(parts.getFirstVisiblePosition(), parts.firstCompletelyVisiblePosition)
            // Last visible 7 and last completely visible 6 give 6.
            val lastVisible = min(parts.getLastVisiblePosition(), parts.lastCompletelyVisiblePosition)

            parts.absolutePosition(position).let { i ->
                if (firstVisible <= i && i <= lastVisible && parts.isActive) {
                    // Clearing the flag before showing stops later checks from showing the hint
                    // again.
                    parts.showVideoOrderShowcase = false
                    parts.showForFragment(parts.requireView().createTargetFromResource(R.string.long_press_and_drag_a_segment_to_change_the_order), R.string.prefsShowcaseVideoOrder, dismissOnOuterCircleClick = true)
                }
            }
        }
    }
}
