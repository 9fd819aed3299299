package com.dorderio.app.fragments.editor

import com.dorderio.core.base.iconTint
import com.dorderio.core.util.isAlive
import kotlinx.coroutines.CoroutineScope

/**
 * The position is captured at bind time and compared with the holder's current adapter position
 * when loading ends.
 */
internal class VideoOrImageViewHolderOnImageLoaded(private val holder: VideoParts.VideoOrImageViewHolder, private val position: Int) : (CoroutineScope, Boolean) -> Unit {
    override fun invoke(cs: CoroutineScope, loaded: Boolean) {
        // Only tint if the holder still shows the same item and its fragment is alive
        if (holder.adapterPosition == position && holder.recycler?.fragment.isAlive())
            holder.cropView.setColorFilter(iconTint(holder.cropView.context))
    }
}
