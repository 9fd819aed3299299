/*
 * Looks up a child view by id in a holder's item view on each call, throwing if it is absent.
 */
package com.dorderio.app.fragments

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ItemViewFinder(
    private val viewHolder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {
    override fun invoke(): View = viewHolder.itemView.findViewById<View>(id)!!
}
