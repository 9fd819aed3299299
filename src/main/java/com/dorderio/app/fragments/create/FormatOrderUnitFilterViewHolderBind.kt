/*
 * Returns the holder's child view for an id on each call; the `!!` throws when missing.
 */
package com.dorderio.app.fragments.create

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FormatOrderUnitFilterViewHolderBind(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!
}
