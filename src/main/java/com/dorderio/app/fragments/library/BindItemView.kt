/*
 * Each call looks up the view with the given id inside the holder's item view and throws if it is
 * absent.
 */
package com.dorderio.app.fragments.library

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class BindItemView(
    holder: RecyclerView.ViewHolder,
    id: Int
) : () -> View {

    private val holder = holder
    private val id = id

    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!
}
