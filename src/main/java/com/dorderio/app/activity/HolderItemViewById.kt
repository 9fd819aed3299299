/*
 * Wraps a by-id lookup inside a RecyclerView holder's item view as a function that searches again
 * on each call and throws if no view matches.
 */
package com.dorderio.app.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HolderItemViewById(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : () -> View {

    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!

}
