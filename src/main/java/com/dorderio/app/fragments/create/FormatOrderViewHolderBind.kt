/*
 * Looks up the view with this id in the holder's item view, failing if none.
 */
package com.dorderio.app.fragments.create

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FormatOrderViewHolderBind(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!
}
