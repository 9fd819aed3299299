/*
 * Returns the holder item view's child with this id; a missing view throws a NullPointerException.
 */
package com.dorderio.app.fragments.library

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class VideoViewHolderBind2(private val holder: RecyclerView.ViewHolder, private val id: Int) :
    () -> View {
    override fun invoke(): View {
        return holder.itemView.findViewById<View>(id)!!
    }
}
