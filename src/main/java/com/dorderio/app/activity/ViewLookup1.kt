/*
 * Finds the view with this id in the holder's item view on every call, and throws if it is absent.
 */
package com.dorderio.app.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewLookup1(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {

    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!

}
