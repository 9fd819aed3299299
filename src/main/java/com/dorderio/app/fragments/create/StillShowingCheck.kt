package com.dorderio.app.fragments.create

import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.core.base.recycler.RecyclerViewHolder

// True while the fragment is still showing and the holder is still bound to the same position
internal class StillShowingCheck(
    private val position: Int
) {
    /**
     * False when the recycler or its fragment is gone, or the holder was rebound to another
     * position since the work started.
     */
    suspend operator fun invoke(
        holder: RecyclerViewHolder<TemplatePlaceholder>,
        uri: String
    ): Boolean =
        holder.recycler?.fragment?.isVisible == true && position == holder.boundPosition()
}
