/*
 * Looks up a view by id in the holder's item view each time it is invoked. The `!!` makes a
 * missing view throw.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HolderItemViewAlt(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!
}
