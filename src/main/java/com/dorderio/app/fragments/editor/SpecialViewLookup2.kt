/*
 * Lazily finds a required view by id in a holder's item view, throwing if it is absent.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpecialViewLookup2(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {
    override fun invoke(): View =
        holder.itemView.findViewById<View>(id)!!
}
