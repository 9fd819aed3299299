/*
 * Finds a child view by id in a RecyclerView holder's item view, throwing NullPointerException
 * when none matches.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewFinder(
    private val holder: RecyclerView.ViewHolder,
    private val id: Int
) : (() -> View) {
    override fun invoke(): View {
        return holder.itemView.findViewById<View>(id)!!
    }
}
