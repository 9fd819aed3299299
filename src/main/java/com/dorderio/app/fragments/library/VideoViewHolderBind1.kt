/*
 * Supplier that finds the view with the given id in the holder's item view, throwing if absent.
 */
package com.dorderio.app.fragments.library

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class VideoViewHolderBind1(private val holder: RecyclerView.ViewHolder, private val id: Int) :
    () -> View {
    override fun invoke(): View {
        return holder.itemView.findViewById<View>(id)!!
    }
}
