/*
 * Looks up an optional TextView by resource id in a recycler holder's item view.
 */
package com.dorderio.app.fragments.create

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewBindOptional3(private val holder: RecyclerView.ViewHolder, private val resId: Int) : () -> View? {
    /**
     * Returns null when the id is missing or the found view is not a TextView.
     */
    override fun invoke(): View? = holder.itemView.findViewById<View>(resId) as? TextView
}
