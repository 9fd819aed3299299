/*
 * Moves the holder's timeline view to the shared offset's fraction of this part's duration, spread
 * across the given view's width.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.app.model.VideoPart

internal class BaseViewHolderUpdateTimeline(private val holder: VideoParts.BaseViewHolder, private val parts: VideoParts, private val part: VideoPart) : (View) -> Unit {
    override fun invoke(view: View) {
        // Offset 2, duration 10 and width 300 give translation 60.
        holder.timelineView?.translationX = parts.timelineOffset.let { its -> its.toFloat() / part.duration * view.width }
    }
}
