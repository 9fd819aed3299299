/*
 * On each call it looks up the view with this id in the holder's item view, and throws when none
 * exists.
 */
package com.dorderio.app.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewLookup2(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {

    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!

}
