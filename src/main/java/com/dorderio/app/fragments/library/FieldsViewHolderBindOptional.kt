/*
 * Finds the view with the given id in the holder's item view on each call, and returns null rather
 * than throwing when it is missing.
 */
package com.dorderio.app.fragments.library

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FieldsViewHolderBindOptional(private val holder: RecyclerView.ViewHolder, private val id: Int) :
    () -> View?
{
    override fun invoke(): View? {
        return holder.itemView.findViewById(id)
    }
}
