package com.dorderio.app.fragments.editor

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * Finds the view with the given id in the holder's item view, or null when it is missing or not an [ImageView].
 */
private class OptionalImageViewLookup(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View? {
    /**
     * The safe cast yields null instead of throwing when the id belongs to a view of another type.
     */
    override fun invoke() = holder.itemView.findViewById<View>(id) as? ImageView
}
