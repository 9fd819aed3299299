/*
 * Supplies the item view's child with the given id, searching on every call and throwing if
 * absent.
 */
package com.dorderio.app.fragments.create

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FormatOrderRootViewHolderBind(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!
}
