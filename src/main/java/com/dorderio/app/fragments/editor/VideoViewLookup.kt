/*
 * Returns the view with the stored id from the holder's item view on each call, throwing if
 * absent.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class VideoViewLookup(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {
    override fun invoke(): View =
        holder.itemView.findViewById<View>(id)!!
}
