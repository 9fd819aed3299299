package com.dorderio.app.fragments.create

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// Looks up a view by id inside the holder's item view
class ColorPlaceholderItemView(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {
    /**
     * Looks the view up on every call instead of caching it, so it follows the holder's current
     * item view.
     */
    override fun invoke(): View {
        return holder.itemView.findViewById<View>(id)!!
    }
}
