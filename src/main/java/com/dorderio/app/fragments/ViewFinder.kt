/*
 * Finds the view with the given id in the holder's item view; a missing id throws
 * NullPointerException.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewFinder(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {
    override fun invoke(): View {
        return holder.itemView.findViewById<View>(id)!!
    }
}
