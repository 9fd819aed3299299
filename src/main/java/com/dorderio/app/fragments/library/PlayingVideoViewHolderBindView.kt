package com.dorderio.app.fragments.library

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Looks up the view with the given id inside the holder's item view. */
class PlayingVideoViewHolderBindView(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {

    override fun invoke(): View {
        val itemView = holder.itemView
        // The lookup runs on every call, against the holder's current item view.
        return itemView.findViewById<View>(id)!!
    }
}
