/*
 * Function object that finds a child of the holder's item view by id and returns it as a TextView,
 * or null.
 */
package com.dorderio.app.utilities

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class OptionalItemViewLookup(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> TextView?{
    override fun invoke(): TextView? {
        // The as? cast gives null both when no view has this id and when the view is not a
        // TextView.
        return holder.itemView.findViewById<View>(id) as? TextView
    }
}
