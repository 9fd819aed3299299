/*
 * Function object that, on each call, finds the view with the given id inside the holder's item
 * view.
 */
package com.dorderio.app.utilities

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewLookup1(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View {
    override fun invoke(): View {
        return holder.itemView.findViewById(id)
    }
}
