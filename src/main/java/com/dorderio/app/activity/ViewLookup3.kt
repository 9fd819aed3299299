/*
 * Each call searches the holder's item view for this id and throws if no view matches.
 */
package com.dorderio.app.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewLookup3(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {

    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!

}
