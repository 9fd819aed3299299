/*
 * Looks up the view with the given id inside the holder's item view, failing when it is not found.
 */
package com.dorderio.app.activity.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ExportPageMessageLookup(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View
{
    override fun invoke() = holder.itemView.findViewById<View>(id)!!
}
