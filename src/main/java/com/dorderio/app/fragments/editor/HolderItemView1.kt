/*
 * Finds the child view with the given id inside the holder's item view on every call. It throws if
 * no such view exists.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HolderItemView(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!
}
